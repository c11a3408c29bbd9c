package ru.dorvotia.bootstrap.service.http.exception;

/**
 * The server answered with a status other than 200 or 400, or with data that can't be used.
 */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
}
