package ru.dorvotia.bootstrap.service.bootstrap.exception;

/**
 * Checked failure of the bootstrap step, built from either a cause or a message.
 */
public class BootstrapException extends Exception {

    public BootstrapException(Throwable throwable) {
        super(throwable);
    }

    public BootstrapException(String message) {
        super(message);
    }

}
