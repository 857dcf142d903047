/*
 * IdcException subtype whose no-argument constructor passes a null String message.
 */
package com.galtaren.persistence;

public class PersistenceException extends com.galtaren.exception.IdcException {

    public PersistenceException() {
        super((String) null);
    }
}
