package ru.dorvotia.bootstrap.service.http.exception;

/**
 * The server answered 400; the message is the response body.
 */
public class BadRequestException extends Exception {
    public BadRequestException(String message) {
        super(message);
    }
}
