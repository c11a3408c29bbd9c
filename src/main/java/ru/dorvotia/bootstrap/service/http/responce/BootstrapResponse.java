package ru.dorvotia.bootstrap.service.http.responce;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Getter;

/**
 * The server's list: the CDN mirrors and the resources.
 */
@Getter
public class BootstrapResponse {

    @JsonProperty
    private List<CdnUrls> cdnUrls;

    @JsonProperty
    private List<Resource> resources;

    /**
     * One group of CDN mirror domains.
     */
    @Getter
    public static class CdnUrls {

        @JsonProperty
        private List<String> urls;
    }
}
