package com.galtaren.exception;

/**
 * Unchecked: thrown by a commit that lost an optimistic lock; the detail message names the
 * conflict.
 */
public class IdcOptimisticLockException extends RuntimeException {

    public IdcOptimisticLockException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }

    /**
     * Returns the same text as getMessage(), which is the constructor's detailMessage.
     */
    public String getDetailMessage() {
        return getMessage();
    }
}
