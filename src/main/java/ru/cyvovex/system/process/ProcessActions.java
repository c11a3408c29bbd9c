/*
 * Launches external commands and terminates processes, either by PID through the platform's kill
 * tool or through a Process handle. kill(long) builds on exec and picks the command from the
 * cached OsType. Both kill methods restore the thread's interrupt flag before wrapping an
 * interruption.
 */
package ru.cyvovex.system.process;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import ru.cyvovex.system.core.exception.SystemException;
import ru.cyvovex.system.core.info.os.OsType;

public class ProcessActions {
    private ProcessActions() {
        throw new IllegalStateException("Utility class");
    }


    public static Process exec(String... command) throws SystemException {
        try {
            // Standard error is merged into standard output, so the caller reads one stream; an
            // IOException from start is wrapped with the command text.
            return new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new SystemException("Failed to execute: " + Arrays.toString(command), e);
        }
    }

    public static boolean kill(long pid) throws SystemException {
        String pidStr = String.valueOf(pid);
        Process process;

        if (OsType.current() == OsType.WINDOWS) {
            process = exec("taskkill", "/F", "/PID", pidStr);
        } else {
            process = exec("kill", "-9", pidStr);
        }

        try {
            // Blocks with no timeout until the kill tool exits; only an exit code of zero from
            // taskkill or kill counts as success.
            int exitCode = process.waitFor();
            return exitCode == 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SystemException("Interrupted while killing process " + pid, e);
        }
    }

    public static boolean kill(Process process) throws SystemException {
        Objects.requireNonNull(process, "Process cannot be null");

        if (!process.isAlive()) {
            return true;
        }

        try {
            process.destroy();
            // Gives the process five seconds to end after a normal destroy before forcing it.
            if (process.waitFor(5, TimeUnit.SECONDS)) {
                return true;
            }
            process.destroyForcibly();
            process.waitFor();
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // Termination is still forced when the wait is interrupted, before the interruption is
            // reported.
            process.destroyForcibly();
            throw new SystemException("Interrupted while killing process", e);
        }
    }
}
