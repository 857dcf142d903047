package com.galtaren.exception;

/**
 * Unchecked: thrown by a commit that lost an optimistic lock; the detail message names the
 * conflict.
 */
public class IdcOptimisticLockException extends RuntimeException {
    private final String detailMessage;

    public IdcOptimisticLockException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
