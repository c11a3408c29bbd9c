package ru.dorvotia.bootstrap;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in update server of stubs/ in its own process, serving a new folder that stubs/serve
 * fills, and the built jar run the way a player runs it.
 */
public class StubServer implements AutoCloseable {

    public static final Path PROJECT = Paths.get("").toAbsolutePath();

    private final Process process;
    private final Path log;
    private final Path folder;

    public StubServer(Path folder) throws Exception {
        this.folder = folder;
        this.log = folder.resolveSibling(folder.getFileName() + "-server.log");
        process = new ProcessBuilder("bash", "stubs/serve", folder.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();

        long deadline = System.currentTimeMillis() + 60_000;
        while (!log().contains("listening")) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline)
                throw new IllegalStateException("The update server did not start: " + log());
            Thread.sleep(100);
        }
    }

    public Path file(String name) {
        return folder.resolve(name);
    }

    /**
     * What the server printed: a line for each request it answered.
     */
    public String log() throws IOException {
        return Files.exists(log) ? Files.readString(log) : "";
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /**
     * Runs the jar with java -jar and the storage folder in home, against the stand-in server, and
     * returns what it printed once it has ended.
     */
    public static String runBootstrap(Path jar, Path home) throws Exception {
        Process bootstrap = new ProcessBuilder(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home,
                "-Djdk.net.hosts.file=" + PROJECT.resolve("stubs/hosts"),
                "-Djavax.net.ssl.trustStore=" + PROJECT.resolve("stubs/trust.jks"),
                "-jar", jar.toString())
                .redirectErrorStream(true).start();
        String output = new String(bootstrap.getInputStream().readAllBytes());
        assertTrue(bootstrap.waitFor(30, TimeUnit.SECONDS), output);
        return output;
    }
}
