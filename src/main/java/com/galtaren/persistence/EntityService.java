package com.galtaren.persistence;

import com.galtaren.exception.IdcException;
import com.galtaren.message.WorkflowMessage;

import java.util.Map;

public class EntityService {

    /**
     * Publishes the workflow message on the email topic, the properties as JMS properties.
     */
    public void update(WorkflowMessage message, Map<String, String> properties) throws IdcException {
        throw new UnsupportedOperationException("Trade email: not yet");
    }
}
