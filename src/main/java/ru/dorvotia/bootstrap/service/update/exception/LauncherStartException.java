/*
 * Checked exception built either from a plain message or by wrapping a cause throwable.
 */
package ru.dorvotia.bootstrap.service.update.exception;

public class LauncherStartException extends Exception {
    public LauncherStartException(String message) {
        super(message);
    }

    public LauncherStartException(Throwable throwable) {
        super(throwable);
    }
}
