package ru.dorvotia.util;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonUtils {

    /**
     * Shared by every caller. Path values are written as file URIs and read back from them.
     */
    private static final ObjectMapper MAPPER_DEFAULT = new ObjectMapper();

    public static ObjectMapper getMapperDefault() {
        return MAPPER_DEFAULT;
    }
}
