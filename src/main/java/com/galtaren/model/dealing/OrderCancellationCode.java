/*
 * Wraps one int code with only a getter; it reads 0 when never filled.
 */
package com.galtaren.model.dealing;

public class OrderCancellationCode {
    private int code;

    public int getCode() {
        return code;
    }
}
