/*
 * Checked exception with an optional message, which callers must catch or declare.
 */
package net.norlario.colmapp.exception;

public class NoDefaultAddressException extends Exception {

    public NoDefaultAddressException() {}

    public NoDefaultAddressException(String message) {
        super(message);
    }
}
