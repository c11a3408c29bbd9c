/*
 * Tests the logger and the JSON configs against a storage folder under a temporary home, set
 * through user.home before any test runs. The tests check what reaches the shared log file and
 * that configs read back what they wrote. They also check how a missing config file behaves with
 * and without a logger.
 */
package ru.dorvotia.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.dorvotia.bootstrap.config.GameBoostrapConfig;
import ru.dorvotia.bootstrap.config.LauncherBoostrapConfig;
import ru.dorvotia.bootstrap.config.UpdaterConfig;
import ru.dorvotia.bootstrap.logger.SimpleLogger;
import ru.dorvotia.bootstrap.service.bootstrap.process.ProcessData;

class LogAndConfigTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void storageInTemporaryHome() {
        // Must be set before anything asks for the storage path, since getStoragePath reads
        // user.home on every call. All tests share this one home.
        System.setProperty("user.home", home.toString());
    }

    @Test
    void everythingLoggedFromCreateWriterOnGoesToTheLogFile() throws IOException {
        // Logged before the writer exists, so it reaches only the console; the assertions below
        // check it is absent from the file.
        Bootstrap.getLogger().info("before the file");
        Bootstrap.getLogger().createWriter("boostrap");
        // A separate logger instance still writes into the file, because the writer is static.
        new SimpleLogger("HttpRequest").info("Status code: 200");
        Bootstrap.getLogger().error("Failed to prepare resources", new IOException("Connection refused"));

        // The folder name comes from the environment's launcher dir name, and the file name is
        // createWriter's argument plus ".log".
        String log = Files.readString(home.resolve("BlockHaven/boostrap.log"));
        assertFalse(log.contains("before the file"));
        assertTrue(log.contains("[HttpRequest] Status code: 200"), log);
        assertTrue(log.contains("[Bootstrap] Failed to prepare resources"), log);
        // printStackTrace writes the exception's toString as its first line, so the class name and
        // message appear together.
        assertTrue(log.contains("java.io.IOException: Connection refused"), log);
    }

    @Test
    void configsAreReadBackAsWritten() throws IOException {
        LauncherBoostrapConfig written = new LauncherBoostrapConfig();
        written.setAlreadyUpdated(true);
        written.getProcesses().add(ProcessData.builder().clientName("client").processId(42L).build());
        written.writeToDisk();

        // Read twice into one object, as the update does: the file's list replaces the one held.
        LauncherBoostrapConfig read = new LauncherBoostrapConfig();
        read.readFromDisk();
        read.readFromDisk();
        assertTrue(read.isAlreadyUpdated());
        // A size of 1 after two reads shows the second read replaced the list instead of appending
        // the file's entry again.
        assertEquals(1, read.getProcesses().size());
        assertEquals(42L, read.getProcesses().get(0).getProcessId());
        assertEquals("client", read.getProcesses().get(0).getClientName());

        Path updaterFile = home.resolve("BlockHaven/123.json");
        UpdaterConfig updater = new UpdaterConfig(updaterFile);
        updater.setPathFrom(home.resolve("BlockHaven/bootstrap.jar"));
        updater.setPathTo(home.resolve("program.jar"));
        updater.writeToDisk();
        // The file's own name is absent from its JSON, so the path field is kept out of what is
        // written.
        assertFalse(Files.readString(updaterFile).contains("123.json"), "the config's own path is not written");

        UpdaterConfig readUpdater = new UpdaterConfig(updaterFile);
        readUpdater.readFromDisk();
        // The paths survive the round trip through their file URI form and compare equal.
        assertEquals(updater.getPathFrom(), readUpdater.getPathFrom());
        assertEquals(updater.getPathTo(), readUpdater.getPathTo());
    }

    @Test
    void aMissingConfigFileFailsTheRead() {
        // Without a file, the plain read throws. The overload that takes a logger returns normally
        // and leaves the process list empty.
        assertThrows(IOException.class, () -> new GameBoostrapConfig().readFromDisk());

        GameBoostrapConfig logged = new GameBoostrapConfig();
        logged.readFromDisk(Bootstrap.getLogger());
        assertTrue(logged.getProcesses().isEmpty());
    }
}
