package ru.cyvovex.system.core.info.arch;

import ru.cyvovex.system.core.info.os.OsType;

public enum ArchType {

    X64("x64", 64),
    X86("x86", 32),
    ARM32("arm", 32),
    ARM64("arm64", 64),
    /**
     * UNKNOWN has bitness 0, so both is32Bit() and is64Bit() return false for it.
     */
    UNKNOWN("unknown", 0);

    /**
     * Detected once, on the first call of current(), and not while ArchType itself initialises:
     * ArchNormalizer's map needs the constants, so a detection then could find it empty. On
     * non-Windows systems this runs uname, so that first call can block for up to about 5 seconds.
     */
    private static final class Current {
        private static final ArchType VALUE = ArchDetector.detectArchitecture(OsType.current());
    }

    public static ArchType current() {
        return Current.VALUE;
    }

    private final String id;
    private final int bitness;

    ArchType(String id, int bitness) {
        this.id = id;
        this.bitness = bitness;
    }

    public String id() {
        return id;
    }

    public int bitness() {
        return bitness;
    }

    public boolean is32Bit() {
        return bitness == 32;
    }

    public boolean is64Bit() {
        return bitness == 64;
    }

    public boolean isArm() {
        return this == ARM32 || this == ARM64;
    }

    /**
     * Covers both the 32-bit and 64-bit x86 variants.
     */
    public boolean isX86() {
        return this == X86 || this == X64;
    }
}
