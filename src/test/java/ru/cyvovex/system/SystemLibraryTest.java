/*
 * Exercises the system library directly: OS and architecture detection, the memory figures,
 * starting, identifying and killing processes, and desktop actions. On this machine the desktop
 * actions must fail with SystemException. The GPU preference call must simply return.
 */
package ru.cyvovex.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.cyvovex.system.core.SystemActions;
import ru.cyvovex.system.core.exception.SystemException;
import ru.cyvovex.system.core.info.MemoryInfo;
import ru.cyvovex.system.core.info.arch.ArchNormalizer;
import ru.cyvovex.system.core.info.arch.ArchType;
import ru.cyvovex.system.core.info.os.OsType;
import ru.cyvovex.system.process.ProcessActions;
import ru.cyvovex.system.process.ProcessId;

/**
 * The system library's public calls on this machine (Linux, headless JVM).
 */
class SystemLibraryTest {

    @Test
    void systemFactsOfThisMachine() {
        // Holds only on a Linux machine; run elsewhere, this first assertion fails.
        assertEquals(OsType.LINUX, OsType.current());
        // current() must agree with normalizing the JVM's own os.arch, so both go through the same
        // mapping.
        assertEquals(ArchNormalizer.normalize(System.getProperty("os.arch")), ArchType.current());

        long size = MemoryInfo.getSize();
        long recommended = MemoryInfo.getRecommendedSize();
        assertTrue(size > 1000, "memory " + size);
        // The recommendation must lie within 1024 to 8192 and not exceed half the size plus one.
        // For example, with a size of 16000 the cap is 8001, so 8192 would fail even though it is
        // in range.
        assertTrue(recommended >= 1024 && recommended <= 8192 && recommended <= size / 2 + 1, "recommended " + recommended);
    }

    @Test
    void osAndArchitectureNamesFollowTheirRules() {
        assertEquals(OsType.WINDOWS, OsType.parse("Windows 11"));
        assertEquals(OsType.MACOS, OsType.parse("Mac OS X"));
        assertEquals(OsType.LINUX, OsType.parse("Linux"));
        // A name matching no known system, or null, gives UNKNOWN rather than an exception.
        assertEquals(OsType.UNKNOWN, OsType.parse("SunOS"));
        assertEquals(OsType.UNKNOWN, OsType.parse(null));

        // Matching ignores case ("AARCH64") but not surrounding space: " x86_64" with a leading
        // space is UNKNOWN, and so is an empty name.
        assertEquals(ArchType.ARM64, ArchNormalizer.normalize("AARCH64"));
        assertEquals(ArchType.ARM32, ArchNormalizer.normalize("armv8l"));
        assertEquals(ArchType.X86, ArchNormalizer.normalize("i686"));
        assertEquals(ArchType.UNKNOWN, ArchNormalizer.normalize(" x86_64"));
        assertEquals(ArchType.UNKNOWN, ArchNormalizer.normalize(""));
    }

    @Test
    void processesAreStartedIdentifiedAndKilled() throws Exception {
        assertEquals(ProcessHandle.current().pid(), ProcessId.self());

        // sleep 60 gives a child process that stays alive long enough to be killed during the
        // test.
        Process byPid = ProcessActions.exec("sleep", "60");
        assertEquals(byPid.pid(), ProcessId.from(byPid));
        assertTrue(ProcessActions.kill(ProcessId.from(byPid)));
        // Waiting up to 5 s lets the process end before the second kill, which must then report
        // false.
        assertTrue(byPid.waitFor(5, TimeUnit.SECONDS));
        assertFalse(ProcessActions.kill(byPid.pid()), "a process that is gone can't be killed");

        Process byProcess = ProcessActions.exec("sleep", "60");
        // The Process overload returns only once the process has ended, since isAlive is checked
        // at once without waiting.
        assertTrue(ProcessActions.kill(byProcess));
        assertFalse(byProcess.isAlive());

        // A program that can't be started comes back as SystemException rather than IOException.
        assertThrows(SystemException.class, () -> ProcessActions.exec("no-such-program-here"));
    }

    @Test
    void desktopFailuresComeBackAsSystemException(@TempDir Path folder) {
        // Both a malformed url and a host under the reserved .example domain must come back as
        // SystemException.
        assertThrows(SystemException.class, () -> SystemActions.browse("not a url"));
        assertThrows(SystemException.class, () -> SystemActions.browse("https://blockhaven.example/"));
        // Opening the existing temp folder fails here too, as does editing a file that was never
        // created.
        assertThrows(SystemException.class, () -> SystemActions.open(folder));
        assertThrows(SystemException.class, () -> SystemActions.edit(folder.resolve("notes.txt")));
    }

    /**
     * Off Windows it must not even try: reg.exe is not here, so a try would fail.
     */
    @Test
    void gpuPreferenceDoesNothingOffWindows(@TempDir Path folder) throws SystemException {
        // Passes as long as nothing is thrown; the java path need not exist.
        SystemActions.setGpuPerformancePreference(folder.resolve("java"));
    }
}
