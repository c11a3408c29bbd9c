package ru.dorvotia.bootstrap.service.http.responce;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;

/**
 * The server's entry for one resource. The path holds %bootstrap-path% or %runtimes-path%, the url
 * may hold %domain%, and the type tells which resource class the entry becomes.
 */
@Getter
public class Resource {

    @JsonProperty
    private Type type;

    @JsonProperty
    private String name;

    @JsonProperty
    private String url;

    @JsonProperty
    private String path;

    @JsonProperty
    private String hash;

    @JsonProperty
    private long size;

    public enum Type {
        BOOTSTRAP,
        UPDATER,
        LAUNCHER,
        RUNTIME,
        ARCHIVE
    }
}
