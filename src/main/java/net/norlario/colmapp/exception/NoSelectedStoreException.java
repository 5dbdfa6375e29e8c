/*
 * Checked exception with an optional message, which callers must catch or declare.
 */
package net.norlario.colmapp.exception;

public class NoSelectedStoreException extends Exception {

    public NoSelectedStoreException() {}

    public NoSelectedStoreException(String message) {
        super(message);
    }
}
