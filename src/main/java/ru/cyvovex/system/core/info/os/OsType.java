/*
 * Maps an operating system name to one of four kinds, detecting the running JVM's kind once when
 * the enum class initializes and caching it. parse lower-cases the name and checks substrings in a
 * fixed order, so the first matching group wins.
 */
package ru.cyvovex.system.core.info.os;

public enum OsType {
    WINDOWS("windows", "Windows"),
    MACOS("macos", "MacOS"),
    LINUX("linux", "Linux"),
    UNKNOWN("unknown", "Unknown")
    ;

    private static final OsType current;
    static {
        // Runs once at class initialization; a missing os.name property gives null here, which
        // parse turns into UNKNOWN.
        current = parse(jvmOsName());
    }
    public static OsType current() {
        return current;
    }

    public static String jvmOsName() {
        return System.getProperty("os.name");
    }

    private final String id;
    private final String displayName;

    OsType(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
    public String id() {
        return id;
    }
    public String displayName() {
        return displayName;
    }

    public static OsType parse(String name) {
        if (name == null || name.isEmpty()) {
            return UNKNOWN;
        }
        // Example: "Mac OS X" becomes "mac os x", which has no "win" but contains "mac", so the
        // result is MACOS.
        String os = name.toLowerCase();
        if (os.contains("win")) {
            return WINDOWS;
        }
        if (os.contains("mac") || os.contains("os x") || os.contains("osx")) {
            return MACOS;
        }
        if (os.contains("linux") || os.contains("ubuntu") || os.contains("debian") ||
                os.contains("centos") || os.contains("red hat") || os.contains("fedora") ||
                os.contains("arch")) {
            return LINUX;
        }
        return UNKNOWN;
    }
}
