package ru.cyvovex.system.core.windows;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Writes the Windows registry through reg.exe. A nonzero exit code of reg.exe is an IOException
 * that carries its output.
 */
public class WindowsRegistryHelper {

    private WindowsRegistryHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Root keys, named as reg.exe names them.
     */
    public enum WRKey {
        HKCU
    }

    /**
     * Value types, named as reg.exe names them.
     */
    public enum WRType {
        REG_SZ
    }

    public static void addKey(WRKey key, String path) throws IOException, InterruptedException {
        run("reg", "add", key.name() + "\\" + path, "/f");
    }

    /**
     * The data bytes are decoded with the platform default charset, the one that String.getBytes()
     * encodes with.
     */
    public static void addValue(WRKey key, String path, String name, byte[] data, WRType type)
            throws IOException, InterruptedException {
        run("reg", "add", key.name() + "\\" + path, "/v", name, "/t", type.name(),
                "/d", new String(data, Charset.defaultCharset()), "/f");
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), Charset.defaultCharset());

        if (process.waitFor() != 0)
            throw new IOException("Failed to execute " + Arrays.toString(command) + ": " + output.trim());
    }
}
