/*
 * Checked IdcException subtype built from a message only, without a cause.
 */
package com.galtaren.exception;

public class IdcNoSuchObjectException extends IdcException {

    public IdcNoSuchObjectException(String message) {
        super(message);
    }
}
