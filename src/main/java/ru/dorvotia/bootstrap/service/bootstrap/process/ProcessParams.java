package ru.dorvotia.bootstrap.service.bootstrap.process;

import java.util.ArrayList;
import java.util.List;

public class ProcessParams {

    private final List<String> params = new ArrayList<>();

    public ProcessParams put(String param) {
        params.add(param);
        return this;
    }

    /**
     * Adds a JVM system property as "-Dkey=value". Concatenation turns a null value into the text
     * "null".
     */
    public ProcessParams systemParam(String key, Object value) {
        params.add("-D" + key + "=" + value);
        return this;
    }

    /**
     * Returns the live list, not a copy, so later put calls still change it.
     */
    public List<String> build() {
        return params;
    }
}
