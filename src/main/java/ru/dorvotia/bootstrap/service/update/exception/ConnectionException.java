/*
 * Checked exception that only wraps an underlying cause throwable.
 */
package ru.dorvotia.bootstrap.service.update.exception;

public class ConnectionException extends Exception {
    public ConnectionException(Throwable throwable) {
        super(throwable);
    }
}
