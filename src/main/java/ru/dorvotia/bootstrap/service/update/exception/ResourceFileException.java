/*
 * Checked exception for resource file failures; ResourceMapper and the compressed resources wrap
 * their IOExceptions in it.
 */
package ru.dorvotia.bootstrap.service.update.exception;

public class ResourceFileException extends Exception {
    public ResourceFileException(String message) {
        super(message);
    }

    public ResourceFileException(Throwable throwable) {
        super(throwable);
    }
}
