/*
 * Works out the CPU architecture as an ArchType. On Windows the raw name comes from environment
 * variables; elsewhere it comes from the output of uname -m, falling back to the JVM's os.arch
 * property. Either raw string then goes through ArchNormalizer, so any unrecognised name ends up
 * as UNKNOWN rather than an error.
 */
package ru.cyvovex.system.core.info.arch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import ru.cyvovex.system.core.info.os.OsType;

public final class ArchDetector {

    private ArchDetector() {
        throw new IllegalStateException("Utility class");
    }

    public static ArchType detectArchitecture(OsType osType) {
        String rawArchitecture;

        if (osType == OsType.WINDOWS) {
            rawArchitecture = detectWindowsArchitecture();
        } else {
            rawArchitecture = detectUnixArchitecture();
        }

        return ArchNormalizer.normalize(rawArchitecture);
    }

    private static String detectWindowsArchitecture() {
        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

        // Under WOW64 a 32-bit process sees its own architecture in PROCESSOR_ARCHITECTURE, while
        // PROCESSOR_ARCHITEW6432 holds the native one, so the native value is preferred when
        // present.
        if (wow64Arch != null)
            arch = wow64Arch;

        // The literal "unknown" has no entry in the normalizer's map, so it maps to UNKNOWN.
        return arch != null ? arch.toLowerCase().trim() : "unknown";
    }

    private static String detectUnixArchitecture() {
        // os.arch describes the JVM's own build. It is used when uname cannot be started, times
        // out, fails, or prints no line.
        String fallback = System.getProperty("os.arch", "unknown").toLowerCase();

        Process process = null;
        try {
            process = new ProcessBuilder("uname", "-m").start();

            // Waits at most 5 seconds, so a hung uname delays detection by no more than that
            // before the fallback is used.
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return fallback;
            }

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)
            )) {
                String arch = reader.readLine();
                return arch != null ? arch.trim() : fallback;
            }

        } catch (Exception ignored) {
            return fallback;
        } finally {
            // Runs on every path, including the early timeout return, so the child process never
            // outlives the call.
            if (process != null)
                process.destroy();
        }
    }
}
