package com.galtaren.is.spaces.fx.persistence;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.esp.service.CounterPartyTradeService;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.DealingModel;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationManager;
import com.galtaren.spaces.serialize.SerializationView;

/**
 * Writes dealing model documents into the spaces and sends their notification. Counterparty
 * trades go to the CPTYTRD space of the trading metaspace, under their namespace, _id and versionId.
 */
public class ISSpacesPersistenceService {

    /**
     * @throws IllegalArgumentException for a document that is not a counterparty trade
     */
    public void persist(DealingModel object, ApplicationEventCodes event) {
        if (!(object instanceof CounterpartyTrade)) {
            throw new IllegalArgumentException("No space for " + object.getClass().getName());
        }
        String json;
        try {
            json = Metaspaces.getObjectMapper().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write " + object.get_id() + ": " + e.getMessage(), e);
        }
        Notification header = new Notification();
        header.setMetaspace(PersistenceServiceFactory.getTradingMetaspaceName());
        header.setSpace(CounterPartyTradeService.SPACE);
        header.setNamespace(object.getNamespaceName());
        header.setObjectId(object.get_id());
        header.setObjectVersion(object.getVersionId());
        header.setEvent(event.name());
        header.setAppEventCode(event.getCode());
        header.setDataObjectType(object.getClass());
        header.setSerializationView(SerializationView.class);
        header.setCorrelationId(object.getCorrelationId());
        Metaspaces.getInstance().put(header.getMetaspace(), header.getSpace(), header.getNamespace(), header.getObjectId(),
                header.getObjectVersion(), json);
        NotificationManager.getInstance().getNotificationTransport().send(header, json);
    }
}
