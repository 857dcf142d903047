package com.galtaren.message;

import com.galtaren.exception.IdcException;

/**
 * A failure is reported by throwing IdcException, not through the reply.
 */
public interface MessageHandler {

    /**
     * @return a reply message, or null for none
     */
    Message handle(Message message) throws IdcException;
}
