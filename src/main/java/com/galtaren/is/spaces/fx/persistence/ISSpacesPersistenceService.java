package com.galtaren.is.spaces.fx.persistence;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.esp.service.CounterPartyTradeService;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.DealingModel;
import com.galtaren.spaces.ApplicationSpaceEvent;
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
        // Only counterparty trades have a space here.
        if (!(object instanceof CounterpartyTrade)) {
            throw new IllegalArgumentException("No space for " + object.getClass().getName());
        }
        // The document's versionId is the stored version; the notification names SerializationView
        // as its view.
        write(new ApplicationSpaceEvent(PersistenceServiceFactory.getTradingMetaspaceName(), CounterPartyTradeService.SPACE,
                object.getNamespaceName(), object.get_id(), object, event), object.getVersionId(), event.name(),
                SerializationView.class, object.getCorrelationId(), false);
    }

    /**
     * Writes the event's object as JSON; unless it is a warm-up object, stores the JSON in the spaces
     * with the version and sends the notification of the write.
     *
     * @return the JSON
     */
    static String write(ApplicationSpaceEvent event, long version, String eventName, Class<? extends SerializationView> view,
                        String correlationId, boolean warmUpObject) {
        String json;
        try {
            // Serialized before anything is stored. A failure is thrown as IllegalStateException,
            // and nothing is stored or sent.
            json = Metaspaces.getObjectMapper().writeValueAsString(event.getObject());
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write " + event + ": " + e.getMessage(), e);
        }
        // Warm-up objects only exercise serialization.
        if (warmUpObject) {
            return json;
        }
        // Stored before the notification goes out, so a failing put sends no notification.
        Metaspaces.getInstance().put(event.getMetaspace(), event.getSpace(), event.getNamespace(), event.getObjectId(), version, json);
        Notification header = new Notification();
        header.setMetaspace(event.getMetaspace());
        header.setSpace(event.getSpace());
        header.setNamespace(event.getNamespace());
        header.setObjectId(event.getObjectId());
        header.setObjectVersion(version);
        header.setEvent(eventName);
        header.setAppEventCode(event.getEventCode().getCode());
        // The runtime class of the object, not the declared type.
        header.setDataObjectType(event.getObject().getClass());
        header.setSerializationView(view);
        header.setCorrelationId(correlationId);
        NotificationManager.getInstance().getNotificationTransport().send(header, json);
        return json;
    }
}
