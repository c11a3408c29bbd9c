/*
 * Reads the ID reflectively from the private pid field of java.lang.UNIXProcess, and claims no
 * other process class.
 */
package ru.cyvovex.system.process.id;

import java.lang.reflect.Field;

import ru.cyvovex.system.core.exception.SystemException;

public class PidFetcherUnix implements PidFetcher {
    @Override
    public boolean isSupported(Process process) {
        return process.getClass().getName().equals("java.lang.UNIXProcess");
    }

    @Override
    public long getPid(Process process) throws SystemException {
        try {
            Field pidField = process.getClass().getDeclaredField("pid");
            // The field is private, so access checks must be lifted before reading it.
            pidField.setAccessible(true);
            try {
                // getLong also reads an int field, widening its value.
                return pidField.getLong(process);
            } catch (IllegalAccessException e) {
                throw new SystemException("Failed to access pid field", e);
            }
        } catch (NoSuchFieldException e) {
            // A missing field and a denied lookup are reported with separate messages.
            throw new SystemException("Pid field not found", e);
        } catch (SecurityException e) {
            throw new SystemException("Access to pid field denied", e);
        }
    }
}
