package ru.dorvotia.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import ru.dorvotia.util.JsonUtils;

/**
 * Keeps a subclass's @JsonProperty fields in the JSON file at its path. The path itself is not
 * written into the file.
 */
public class SimpleConfig {

    private final Path path;

    public SimpleConfig() {
        this(null);
    }

    public SimpleConfig(Path path) {
        this.path = path;
    }

    /**
     * Fills this object from the file. A missing file is an IOException.
     */
    public void readFromDisk() throws IOException {
        JsonUtils.getMapperDefault().readerForUpdating(this).readValue(path.toFile());
    }

    /**
     * Makes the file's folders and writes this object into it.
     */
    public void writeToDisk() throws IOException {
        Files.createDirectories(path.getParent());
        JsonUtils.getMapperDefault().writeValue(path.toFile(), this);
    }
}
