/*
 * Resolves process IDs: self parses the current JVM's ID from its runtime name, and from asks a
 * fixed list of strategies for the ID of a given Process. The strategies are tried in list order,
 * and each is first asked whether it handles the process's class. The first one that returns a
 * value wins. Every failure is kept as a suppressed exception on the error thrown when none
 * succeed.
 */
package ru.cyvovex.system.process;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.cyvovex.system.core.exception.SystemException;
import ru.cyvovex.system.process.id.PidFetcher;
import ru.cyvovex.system.process.id.PidFetcherJava9;
import ru.cyvovex.system.process.id.PidFetcherUnix;
import ru.cyvovex.system.process.id.PidFetcherWindowsOverJNA;

public class ProcessId {
    private ProcessId() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Order matters: the Java 9 pid method is tried before the reflective Unix and Windows
     * fallbacks.
     */
    private static final List<PidFetcher> FETCHERS = Collections.unmodifiableList(buildFetchers());
    private static List<PidFetcher> buildFetchers() {
        List<PidFetcher> fetchers = new ArrayList<>();
        fetchers.add(new PidFetcherJava9());
        fetchers.add(new PidFetcherUnix());
        fetchers.add(new PidFetcherWindowsOverJNA());
        return fetchers;
    }

    public static long self() throws SystemException {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        String name = runtime.getName();
        if (name == null || name.isEmpty()) {
            throw new SystemException("Не удалось получить имя процесса (RuntimeMXBean вернул null или пустую строку).");
        }
        // Example: "12345@host" splits into "12345" and "host", giving 12345; "@host" leaves an
        // empty first part and fails.
        String[] parts = name.split("@");
        if (parts.length == 0 || parts[0].isEmpty()) {
            throw new SystemException("Неверный формат имени процесса: " + name);
        }
        try {
            return Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            throw new SystemException("Не удалось преобразовать PID в число: " + parts[0], e);
        }
    }

    public static long from(Process process) throws SystemException {
        Long pid = null;
        // Created up front so it can collect suppressed causes; it is thrown only when no strategy
        // produced a PID, including when none supports the process.
        SystemException exception = new SystemException("Не удалось получить PID из процесса.");

        for (PidFetcher fetcher : FETCHERS) {
            if (!fetcher.isSupported(process)) {
                continue;
            }
            try {
                pid = fetcher.getPid(process);
            } catch (SystemException e) {
                exception.addSuppressed(e);
                continue;
            }
            break;
        }

        if (pid == null) {
            throw exception;
        }

        return pid;
    }
}
