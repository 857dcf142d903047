/*
 * Records each order lifecycle notification as a persisted CDQ event and, for some events, tells
 * the chief dealer. Every handler logs the order id and gets an Order: submit creates it through
 * the static facade, and the others look it up in the shared expirable cache. The facade then
 * applies the state change, and the CDQ persistence service builds an event from the order and
 * persists it with the request's correlation id and warm-up flag. Only submit adds the order to
 * the cache, so cancel, filled and expired can find it only if its submit was handled first and
 * the cache has not yet dropped it. Submit, cancel and expired notify the chief dealer; filled and
 * failed do not.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.dealing.Order;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.spaces.ApplicationSpaceEvent;

public class CDQOrderTransformer {

    private static final Log log = LogFactory.getLog(CDQOrderTransformer.class);
    /**
     * Static, so every transformer instance shares this one facade.
     */
    private static SpacesOrderFacade orderFacade = new SpacesOrderFacadeC();

    /**
     * Each name is used three ways: as the log prefix, as the event name passed to the facade, and
     * as the event name given to persist.
     */
    private static final String ORDER_SUBMIT_EVENT_NAME = "orderSubmit";
    private static final String ORDER_CANCEL_EVENT_NAME = "orderCancel";
    private static final String ORDER_FILLED_EVENT_NAME = "orderFilled";
    private static final String ORDER_FILL_EVENT_NAME = "orderFill";
    private static final String ORDER_EXPIRED_EVENT_NAME = "orderExpired";
    private static final String ORDER_AMEND_EVENT_NAME = "orderAmend";
    private static final String ORDER_RESUME_EVENT_NAME = "orderResume";
    private static final String ORDER_SUSPEND_EVENT_NAME = "orderSuspend";
    private static final String ORDER_FAILED_EVENT_NAME = "orderFailed";

    /**
     * Injected by the constructor; the notification handler passes the same cache to the deal
     * transformer, so orders cached here are visible to trade handling.
     */
    private CDQOrderExpirableCache cdqOrderExpirableCache;
    /**
     * Each transformer has its own notifier, whose message properties are fixed when it is
     * constructed.
     */
    private ChiefDealerNotifier cdNotifier = new ChiefDealerNotifier();

    public CDQOrderTransformer(CDQOrderExpirableCache cdqOrderExpirableCache) {
        this.cdqOrderExpirableCache = cdqOrderExpirableCache;
    }

    /**
     * Handle order Submit: creates, persists and caches the order
     *
     * @param orderRequest
     */
    public void handleOrderSubmit(SingleLegOrder orderRequest) {
        log.info(ORDER_SUBMIT_EVENT_NAME + " OrderID: " + orderRequest.get_id());
        Order order = orderFacade.orderCreate(orderRequest, ORDER_SUBMIT_EVENT_NAME);
        // The event is created after orderCreate so that it carries the newly built order.
        ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(order, ApplicationEventCodes.EVENT_CD_ORDER_SUBMIT);
        PersistenceServiceFactory.getCDQPersistenceService().persist(ase, orderRequest.getCorrelationId(), orderRequest.isWarmUpObject(), ORDER_SUBMIT_EVENT_NAME);
        // The order is cached only after persisting, and it must be cached for the later cancel,
        // filled and expired lookups to find it.
        cdqOrderExpirableCache.add(order);
        cdNotifier.notifyChiefDealer(orderRequest, order, ApplicationEventCodes.EVENT_CD_ORDER_SUBMIT);
    }

    /**
     * Event Cancel
     *
     * @param orderRequest
     */
    public void handleOrderCancel(SingleLegOrder orderRequest) {
        log.info(ORDER_CANCEL_EVENT_NAME + " OrderID: " + orderRequest.get_id());
        // There is no null check on the lookup result here, unlike handleOrderFailed; whatever the
        // cache returns is passed straight to the facade, persistence and notifier.
        Order order = cdqOrderExpirableCache.get(orderRequest);
        orderFacade.orderCancel(order, orderRequest, ORDER_CANCEL_EVENT_NAME);
        ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(order, ApplicationEventCodes.EVENT_ESP_CD_ORDER_CANCEL);
        PersistenceServiceFactory.getCDQPersistenceService().persist(ase, orderRequest.getCorrelationId(), orderRequest.isWarmUpObject(), ORDER_CANCEL_EVENT_NAME);
        //Update CD or Deal Blotter
        cdNotifier.notifyChiefDealer(orderRequest, order, ApplicationEventCodes.EVENT_ESP_CD_ORDER_CANCEL);
    }

    /**
     * Update order object with filled details
     *
     * @param orderRequest
     */
    public void handleOrderFilled(SingleLegOrder orderRequest) {
        log.info(ORDER_FILLED_EVENT_NAME + " OrderID: " + orderRequest.get_id());
        Order order = cdqOrderExpirableCache.get(orderRequest);
        orderFacade.orderFilled(order, orderRequest, ORDER_FILLED_EVENT_NAME);
        ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(order, ApplicationEventCodes.EVENT_ESP_CD_ORDER_FILLED);
        // No chief-dealer notification follows a fill, unlike cancel and expiry.
        PersistenceServiceFactory.getCDQPersistenceService().persist(ase, orderRequest.getCorrelationId(), orderRequest.isWarmUpObject(), ORDER_FILLED_EVENT_NAME);
    }

    /**
     * Not supported in order objects
     *
     * @param orderRequest
     */
    public void handleOrderFill(SingleLegOrder orderRequest) {
        // Always throws; when called through the notification handler, the exception is caught and
        // logged there.
        throw new UnsupportedOperationException("Not Supported in Spaces");
    }

    /**
     * Set Status Expired
     *
     * @param orderRequest
     */
    public void handleOrderExpired(SingleLegOrder orderRequest) {
        log.info(ORDER_EXPIRED_EVENT_NAME + " OrderID: " + orderRequest.get_id());
        Order order = cdqOrderExpirableCache.get(orderRequest);
        orderFacade.orderExpired(order, orderRequest, ORDER_EXPIRED_EVENT_NAME);
        ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(order, ApplicationEventCodes.EVENT_ESP_CD_ORDER_EXPIRED);
        PersistenceServiceFactory.getCDQPersistenceService().persist(ase, orderRequest.getCorrelationId(), orderRequest.isWarmUpObject(), ORDER_EXPIRED_EVENT_NAME);
        //Refresh CD Blotter
        cdNotifier.notifyChiefDealer(orderRequest, order, ApplicationEventCodes.EVENT_ESP_CD_ORDER_EXPIRED);
    }

    /**
     * Create a new order object in failed state or update to failed state
     * @param orderRequest 
     */
    public void handleOrderFailed(SingleLegOrder orderRequest) {
        log.info(ORDER_FAILED_EVENT_NAME + " OrderID: " + orderRequest.get_id());
        ApplicationEventCodes aec = ApplicationEventCodes.EVENT_ESP_CD_ORDER_FAILED;
        Order order = cdqOrderExpirableCache.get(orderRequest);
        // Example: if the order is not cached and versionId is 1, it is treated as failing at
        // creation, so it is built here and persisted with the create-failed code. If it is not
        // cached and versionId is 2, order stays null and the plain failed code is kept.
        if (order == null && orderRequest.getVersionId() == 1) {
            log.info(ORDER_FAILED_EVENT_NAME + " creating failed order for OrderID: " + orderRequest.get_id());
            aec = ApplicationEventCodes.EVENT_ESP_CD_ORDER_CREATE_FAILED;
            order = orderFacade.orderCreate(orderRequest, ORDER_FAILED_EVENT_NAME);
        }
        // Runs for both a freshly created order and a cached one; the created order is not added
        // to the cache.
        orderFacade.orderFailed(order, orderRequest, ORDER_FAILED_EVENT_NAME);
        ApplicationSpaceEvent ase = PersistenceServiceFactory.getCDQPersistenceService().createEvent(order, aec);
        PersistenceServiceFactory.getCDQPersistenceService().persist(ase, orderRequest.getCorrelationId(), orderRequest.isWarmUpObject(), ORDER_FAILED_EVENT_NAME);
    }
}
