/*
 * Wraps SimpleConfig's disk read and write so an IOException is logged instead of thrown, letting
 * callers carry on with whatever values the object already holds.
 */
package ru.dorvotia.bootstrap.config;

import java.io.IOException;
import java.nio.file.Path;

import ru.dorvotia.bootstrap.logger.SimpleLogger;
import ru.dorvotia.config.SimpleConfig;

public class AbstractConfig extends SimpleConfig {

    public AbstractConfig(Path path) {
        super(path);
    }

    public void readFromDisk(SimpleLogger logger) {
        try {
            readFromDisk();
        } catch (IOException e) {
            // getSimpleName names the concrete subclass, for example GameBoostrapConfig.
            logger.error("Failed to read config " + getClass().getSimpleName() + ":", e);
        }
    }

    public void writeToDisk(SimpleLogger logger) {
        try {
            writeToDisk();
        } catch (IOException e) {
            logger.error("Failed to write config " + getClass().getSimpleName() + ":", e);
        }
    }

}
