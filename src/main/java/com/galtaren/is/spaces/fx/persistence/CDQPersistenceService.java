package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.spaces.ApplicationSpaceEvent;

/**
 * Writes chief dealer orders and deals into the spaces and sends their notification.
 */
public class CDQPersistenceService {

    /**
     * @param object a chief dealer order or deal
     */
    public ApplicationSpaceEvent createEvent(Object object, ApplicationEventCodes event) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }

    public void persist(ApplicationSpaceEvent event, String correlationId, boolean warmUpObject, String eventName) {
        throw new UnsupportedOperationException("CDQ: not yet");
    }
}
