package ru.dorvotia.bootstrap.service.update.mapper;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.nio.file.Path;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One file of a resource and its data: the archive's hash or an unpacked file's size.
 */
@Builder
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ResourceMapperEntry {

    @JsonProperty
    private Path path;

    @JsonProperty
    private String data;
}
