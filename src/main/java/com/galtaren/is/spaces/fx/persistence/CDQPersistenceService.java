package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.Order;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.ApplicationSpaceEvent;

/**
 * Writes chief dealer orders and deals into the spaces and sends their notification. Orders go to
 * the space {@link #ORDER_SPACE}, deals to {@link #DEAL_SPACE}, both in the trading metaspace,
 * under the namespace and _id of the order or deal.
 */
public class CDQPersistenceService {
    public static final String ORDER_SPACE = "CDQORDER";
    public static final String DEAL_SPACE = "CDQDEAL";

    private static final Log log = LogFactory.getLog(CDQPersistenceService.class);

    /**
     * @param object a chief dealer order or deal; null (nothing found to update) gives an event
     *            without object, which {@link #persist} skips
     * @throws IllegalArgumentException when the object is neither an order nor a deal
     */
    public ApplicationSpaceEvent createEvent(Object object, ApplicationEventCodes event) {
        String metaspace = PersistenceServiceFactory.getTradingMetaspaceName();
        // Deals are tested first, so an object that is both goes to the deal space.
        if (object instanceof Deal) {
            Deal deal = (Deal) object;
            return new ApplicationSpaceEvent(metaspace, DEAL_SPACE, deal.getNamespaceName(), deal.get_id(), deal, event);
        }
        if (object instanceof Order) {
            Order order = (Order) object;
            return new ApplicationSpaceEvent(metaspace, ORDER_SPACE, order.getNamespaceName(), order.get_id(), order, event);
        }
        // Anything other than an order, a deal or null is refused here, before any write.
        if (object != null) {
            throw new IllegalArgumentException("Not a chief dealer order or deal: " + object.getClass().getName());
        }
        // No space, namespace or id: persist logs this event and returns without writing.
        return new ApplicationSpaceEvent(metaspace, null, null, null, null, event);
    }

    /**
     * Stores the event's object as JSON (the write time is its version) and sends the notification
     * of the write, with the event name and the event's code. A warm-up object is only serialized:
     * it is neither stored nor notified. An event without object is logged and skipped.
     */
    public void persist(ApplicationSpaceEvent event, String correlationId, boolean warmUpObject, String eventName) {
        if (event.getObject() == null) {
            log.warn(eventName + ": no chief dealer order or deal to persist for " + event.getEventCode() + ", correlationId=" + correlationId);
            return;
        }
        // The write time in milliseconds is the version, so two writes in the same millisecond
        // carry the same version. No serialization view is given.
        String json = ISSpacesPersistenceService.write(event, System.currentTimeMillis(), eventName, null, correlationId, warmUpObject);
        // Warm-up objects are serialized but not logged.
        if (!warmUpObject) {
            log.info(eventName + ": stored " + event + " " + json);
        }
    }
}
