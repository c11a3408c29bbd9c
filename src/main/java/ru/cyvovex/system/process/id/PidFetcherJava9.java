/*
 * Reads the ID through Process.pid, offered only when the process's runtime class exposes a public
 * pid method.
 */
package ru.cyvovex.system.process.id;

import ru.cyvovex.system.core.exception.SystemException;

public class PidFetcherJava9 implements PidFetcher {
    @Override
    public boolean isSupported(Process process) {
        try {
            process.getClass().getMethod("pid");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public long getPid(Process process) throws SystemException {
        try {
            return process.pid();
        } catch (Throwable e) {
            // Process.pid by default throws UnsupportedOperationException, which is wrapped here.
            throw new SystemException(e);
        }
    }
}
