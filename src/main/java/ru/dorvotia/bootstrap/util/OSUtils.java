/*
 * Identifies the host operating system and bitness once at class load and builds platform labels
 * such as "windows-x64" or "macosx-arm" from them. OS_ID uses 0 for Linux or Unix, 1 for Windows,
 * 2 for macOS and -1 for anything else. OS_ARCH holds 32 or 64. macOS labels instead use isArm,
 * which runs sysctl on every call. Also forwards links to the system browser through
 * SystemActions.
 */
package ru.dorvotia.bootstrap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ru.cyvovex.system.core.SystemActions;
import ru.cyvovex.system.core.exception.SystemException;

public class OSUtils {

    /**
     * Must stay above OS_ARCH: static fields initialise in textual order, and OS_ARCH calls
     * isWindows, which would otherwise still read the default 0.
     */
    private static final int OS_ID = genOperationSystemId();
    // On Windows a 64-bit system is recognised by the presence of "ProgramFiles(x86)"
    private static final int OS_ARCH = isWindows() ?
            System.getenv("ProgramFiles(x86)") == null ? 32 : 64
            : System.getProperty("os.arch").contains("64") ? 64 : 32;

    private static int genOperationSystemId() {

        String operationSystem = System.getProperty("os.name").toLowerCase();

        // Prints the lowercased OS name to standard output once, when the class loads.
        System.out.println(operationSystem);

        // Checks run in this order, so a name matching several substrings takes the first match.
        if (operationSystem.contains("mac")) return 2;
        if (operationSystem.contains("win")) return 1;
        if (operationSystem.contains("linux") || operationSystem.contains("unix")) return 0;

        return -1;
    }

    public static String getSystemIdWithArch() {
        switch (OS_ID) {
            case 0:
                // Any non-64-bit value is labelled i586.
                return isX64() ? "linux-x64" : "linux-i586";
            case 1:
                return isX64() ? "windows-x64" : "windows-i586";
            case 2:
                // macOS ignores OS_ARCH and chooses between arm and x64 only.
                return isArm() ? "macosx-arm" : "macosx-x64";

        }

        // Reached for OS_ID -1.
        return isX64() ? "unknown-x64" : "unknown-i586";
    }

    public static boolean isArm() {
        boolean appleM = false;
        try {
            // On systems without sysctl this throws IOException, which is printed before falling
            // back to os.arch below.
            Process process = Runtime.getRuntime().exec("sysctl -n machdep.cpu.brand_string");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                appleM = reader.readLine().startsWith("Apple M");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!appleM) {
            String arch = System.getProperty("os.arch").toLowerCase();
            // Catches JVM names such as "aarch64" and "arm" when the brand string did not say
            // Apple M.
            return arch.contains("aarch") || arch.contains("arm");
        }

        return appleM;
    }

    public static String getOsArch() {
        return OS_ARCH == 32 ? "i586" : "x64";
    }

    public static boolean isI586() {
        return OS_ARCH != 64;
    }

    public static boolean isX64() {
        return OS_ARCH == 64;
    }

    public static boolean isMacOS() {
        return OS_ID == 2;
    }

    public static boolean isWindows() {
        return OS_ID == 1;
    }

    public static boolean isLinux() {
        return OS_ID == 0;
    }

    /**
     * Failures are printed rather than rethrown, so callers get no signal that the browser did not
     * open.
     */
    public static void openLinkInSystemBrowser(String url) {
        try {
            SystemActions.browse(url);
        } catch (SystemException exception) {
            exception.printStackTrace();
        }
    }
}
