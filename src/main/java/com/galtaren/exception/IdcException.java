/*
 * Checked exception carrying a message and, optionally, the cause it wraps.
 */
package com.galtaren.exception;

public class IdcException extends Exception {

    public IdcException(String message) {
        super(message);
    }

    public IdcException(String message, Throwable cause) {
        super(message, cause);
    }
}
