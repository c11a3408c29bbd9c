package ru.cyvovex.system.core.exception;

/**
 * Checked failure of a system call of this library, built from a message, a cause or both.
 */
public class SystemException extends Exception {

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public SystemException(Throwable throwable) {
        super(throwable);
    }
}
