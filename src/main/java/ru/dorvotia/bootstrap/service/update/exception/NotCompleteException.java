/*
 * Checked exception that pairs its message with the AbstractResource it concerns, which callers
 * read through the Lombok-generated getter.
 */
package ru.dorvotia.bootstrap.service.update.exception;

import lombok.Getter;

import ru.dorvotia.bootstrap.service.update.resource.AbstractResource;

public class NotCompleteException extends Exception {
    @Getter
    private final AbstractResource resource;

    public NotCompleteException(AbstractResource resource, String message) {
        super(message);
        this.resource = resource;
    }
}
