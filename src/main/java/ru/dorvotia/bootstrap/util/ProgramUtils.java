package ru.dorvotia.bootstrap.util;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import ru.dorvotia.bootstrap.Bootstrap;

public class ProgramUtils {

    /**
     * The running jar, the file that a self-update replaces.
     */
    public static Path getProgramPath() {
        try {
            return Paths.get(Bootstrap.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Failed to find program path", e);
        }
    }

    /**
     * The program's folder in the user's home, named by the environment's launcher dir name.
     */
    public static Path getStoragePath() {
        return Paths.get(System.getProperty("user.home"), Bootstrap.getEnvironment().getLauncherDirName());
    }

    /**
     * Ends the program at once, without waiting for the window or other threads.
     */
    public static void haltProgram() {
        Runtime.getRuntime().halt(0);
    }
}
