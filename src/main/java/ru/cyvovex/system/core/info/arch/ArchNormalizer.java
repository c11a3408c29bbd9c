/*
 * Translates raw architecture names from the OS or JVM into ArchType using a fixed table. Input is
 * lowercased before lookup, so "AMD64" and "amd64" both give X64. Anything not in the table yields
 * UNKNOWN.
 */
package ru.cyvovex.system.core.info.arch;

import java.util.HashMap;
import java.util.Map;

public final class ArchNormalizer {

    /**
     * Every key is lowercase, matching the lowercasing in normalize. The table is filled once in
     * the static block and only read afterwards.
     */
    private static final Map<String, ArchType> normalizationMap;

    static {
        normalizationMap = new HashMap<>();

        normalizationMap.put("arm64", ArchType.ARM64);
        normalizationMap.put("aarch64", ArchType.ARM64);

        normalizationMap.put("armv6l", ArchType.ARM32);
        normalizationMap.put("armv7l", ArchType.ARM32);
        // armv8l names a 64-bit ARM core running in 32-bit mode, so it counts as ARM32.
        normalizationMap.put("armv8l", ArchType.ARM32);
        normalizationMap.put("arm", ArchType.ARM32);

        normalizationMap.put("i386", ArchType.X86);
        normalizationMap.put("i486", ArchType.X86);
        normalizationMap.put("i586", ArchType.X86);
        normalizationMap.put("i686", ArchType.X86);
        normalizationMap.put("x86", ArchType.X86);

        normalizationMap.put("amd64", ArchType.X64);
        normalizationMap.put("x86_64", ArchType.X64);
        normalizationMap.put("x64", ArchType.X64);
        normalizationMap.put("x86-64", ArchType.X64);
    }

    private ArchNormalizer() {
        throw new IllegalStateException("Utility class");
    }

    public static ArchType normalize(String rawName) {
        if (rawName == null || rawName.isEmpty())
            return ArchType.UNKNOWN;

        // Only case is normalised, not whitespace, so " x86_64" with a leading space yields
        // UNKNOWN.
        return normalizationMap.getOrDefault(
                rawName.toLowerCase(),
                ArchType.UNKNOWN
        );
    }
}
