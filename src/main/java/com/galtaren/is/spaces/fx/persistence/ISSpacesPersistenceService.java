package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.model.dealing.DealingModel;

/**
 * Writes dealing model documents into the spaces and sends their notification.
 */
public class ISSpacesPersistenceService {

    public void persist(DealingModel object, ApplicationEventCodes event) {
        throw new UnsupportedOperationException("STP: not yet");
    }
}
