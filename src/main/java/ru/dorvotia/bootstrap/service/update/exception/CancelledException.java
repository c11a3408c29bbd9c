/*
 * Checked exception with no message or cause, thrown when a resource extraction is interrupted.
 */
package ru.dorvotia.bootstrap.service.update.exception;

public class CancelledException extends Exception {
}
