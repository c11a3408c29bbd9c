/*
 * Runs the built bootstrap jar as a separate process against one shared update server. Each test
 * then checks what the run leaves behind: the launcher it records, the files it downloads, or the
 * self-update that replaces its own jar. Each test copies the jar into its own folder and uses its
 * own home folder, so records and jars never meet across tests. The server's folder is shared, and
 * launchers a test starts are killed in finally through stopLaunchers.
 */
package ru.dorvotia.bootstrap.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorvotia.bootstrap.StubServer;
import ru.dorvotia.bootstrap.util.CryptUtils;
import ru.dorvotia.util.JsonUtils;

/**
 * The built jar run as a player runs it, each test with its own copy and storage folder, against
 * the stand-in update server and the stand-in launcher, updater and runtime that it hands out.
 */
class HandOffIT {

    /**
     * Shared by all tests; each test uses its own subfolders of it, and the served files live in
     * files.
     */
    @TempDir
    static Path temp;
    static StubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new StubServer(temp.resolve("files"));
    }

    @AfterAll
    static void stopServer() throws InterruptedException {
        server.close();
    }

    /**
     * A copy of the built jar in its own folder, so that a self-update replaces only the copy.
     */
    static Path player(Path folder) throws Exception {
        // Files.copy fails if the target already exists, so each folder takes one player; the jar
        // under target must be built before these tests run.
        Files.createDirectories(folder);
        return Files.copy(StubServer.PROJECT.resolve("target/blockhaven-bootstrap.jar"), folder.resolve("blockhaven-bootstrap.jar"));
    }

    /**
     * Reads the pids recorded in store/launcher-bootstrap.json under the home folder; this throws
     * if that file or its processes array is missing, so the self-update test checks for absence
     * with Files.exists instead.
     */
    static List<Long> recordedLaunchers(Path home) throws Exception {
        List<Long> pids = new ArrayList<>();
        JsonUtils.getMapperDefault().readTree(home.resolve("BlockHaven/store/launcher-bootstrap.json").toFile())
                .get("processes").forEach(process -> pids.add(process.get("processId").asLong()));
        return pids;
    }

    /**
     * The launcher never exits by itself, so tests call this in finally to keep it from outliving
     * the run.
     */
    static void stopLaunchers(Path home) throws Exception {
        recordedLaunchers(home).forEach(pid -> process(pid).ifPresent(ProcessHandle::destroyForcibly));
    }

    /**
     * Empty both for an unknown pid and for a process that has ended, so callers can poll it until
     * a process is gone.
     */
    static Optional<ProcessHandle> process(long pid) {
        return ProcessHandle.of(pid).filter(ProcessHandle::isAlive);
    }

    /**
     * Adds an entry to a jar of the server's folder, so that it is another jar with a new hash.
     */
    static void change(String jar) throws Exception {
        // The entry holds the current nanoTime, so every call adds different content and the md5
        // changes even when one jar is changed twice; -C temp puts it at the jar's root. Needs a
        // JDK's jar tool; its exit code is not checked.
        Path entry = Files.writeString(temp.resolve("changed.txt"), String.valueOf(System.nanoTime()));
        ToolProvider.findFirst("jar").orElseThrow()
                .run(System.out, System.err, "--update", "--file", server.file(jar).toString(), "-C", temp.toString(), entry.getFileName().toString());
    }

    @Test
    void theLauncherStartsWithTheWorkingDomainAndIsRecorded() throws Exception {
        Path home = temp.resolve("first");
        Path jar = player(temp.resolve("first-player"));

        String output = StubServer.runBootstrap(jar, home);
        List<Long> launchers = recordedLaunchers(home);
        assertEquals(1, launchers.size(), output);
        ProcessHandle launcher = process(launchers.get(0)).orElseThrow();
        try {
            List<String> arguments = List.of(launcher.info().arguments().orElseThrow());
            assertTrue(arguments.contains("-Dlaunched=true"), arguments.toString());
            // The launcher's last argument is domain=X; cutting off the prefix leaves X, which
            // must equal the domain the bootstrap logged.
            assertTrue(output.contains("Working HTTP domain: " + arguments.get(arguments.size() - 1).substring("domain=".length())), output);

            // Splitting the log on /files/ gives one more part than there are downloads, e.g.
            // three downloads give four parts, so equal counts mean the second run fetched
            // nothing.
            int downloads = server.log().split("/files/").length;
            StubServer.runBootstrap(jar, home);
            assertEquals(downloads, server.log().split("/files/").length, "a second start downloads nothing");
        } finally {
            stopLaunchers(home);
        }
    }

    @Test
    void recordedProcessesAreStoppedBeforeANewLauncherComes() throws Exception {
        Path home = temp.resolve("second");
        Path jar = player(temp.resolve("second-player"));
        StubServer.runBootstrap(jar, home);
        long oldLauncher = recordedLaunchers(home).get(0);

        // A sleep process poses as a running game through a record in the game store's format.
        // Changing launcher.jar then forces the next run to replace the launcher. Needs a sleep
        // command.
        Process game = new ProcessBuilder("sleep", "60").start();
        Files.writeString(home.resolve("BlockHaven/store/game-bootstrap.json"),
                "{\"processes\":[{\"clientName\":\"client\",\"processId\":" + game.pid() + "}]}");
        change("launcher.jar");

        String output = StubServer.runBootstrap(jar, home);
        try {
            // The game must end within 5 s and the old launcher within 5 s more (50 polls of 100
            // ms). Afterwards the game record is empty, and exactly one live launcher is recorded,
            // with the md5 of the served jar.
            assertTrue(game.waitFor(5, TimeUnit.SECONDS), output);
            for (int i = 0; i < 50 && process(oldLauncher).isPresent(); i++)
                Thread.sleep(100);
            assertTrue(process(oldLauncher).isEmpty(), output);
            assertTrue(Files.readString(home.resolve("BlockHaven/store/game-bootstrap.json")).contains("\"processes\":[]"));
            List<Long> launchers = recordedLaunchers(home);
            assertEquals(1, launchers.size());
            assertTrue(process(launchers.get(0)).isPresent(), output);
            assertEquals(CryptUtils.md5(server.file("launcher.jar")), CryptUtils.md5(home.resolve("BlockHaven/launcher.jar")));
        } finally {
            stopLaunchers(home);
        }
    }

    @Test
    void anotherBootstrapOnTheServerReplacesTheRunningJar() throws Exception {
        Path home = temp.resolve("third");
        Path jar = player(temp.resolve("third-player"));
        // Kept so that finally can write the original jar back for the tests that share the
        // server.
        byte[] served = Files.readAllBytes(server.file("bootstrap.jar"));
        change("bootstrap.jar");
        try {
            String newHash = CryptUtils.md5(server.file("bootstrap.jar"));
            String output = StubServer.runBootstrap(jar, home);

            // The copy may change only after the run returns, so its md5 is polled for up to 10 s
            // (100 × 100 ms).
            for (int i = 0; i < 100 && !CryptUtils.md5(jar).equals(newHash); i++)
                Thread.sleep(100);
            assertEquals(newHash, CryptUtils.md5(jar), output);
            // The self-update takes the place of the launch; the updater's config is the one
            // digits-named .json file in the storage folder, and its pathTo must be the copy's
            // file URI.
            assertFalse(Files.exists(home.resolve("BlockHaven/store/launcher-bootstrap.json")), "no launcher started");
            Path config = Files.list(home.resolve("BlockHaven"))
                    .filter(file -> file.getFileName().toString().matches("[0-9]+\\.json")).findFirst().orElseThrow();
            assertTrue(Files.readString(config).contains("\"pathTo\":\"" + jar.toUri() + "\""), Files.readString(config));
        } finally {
            Files.write(server.file("bootstrap.jar"), served);
        }
    }
}
