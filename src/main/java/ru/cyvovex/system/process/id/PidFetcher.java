/*
 * One strategy for obtaining a process ID, with a support check first.
 */
package ru.cyvovex.system.process.id;

import ru.cyvovex.system.core.exception.SystemException;

public interface PidFetcher {
    boolean isSupported(Process process);

    long getPid(Process process) throws SystemException;
}
