/*
 * Receives persistence notifications, decides from the notification's data object type whether it
 * carries a trade or an order, and maps its event code onto the deal or order transformer.
 * initialize must run before handle, because the caches and transformers are static fields created
 * only there. Calling initialize again replaces them for every instance. Every exception raised
 * while handling is caught and logged in handle, so one bad notification does not stop later ones.
 * Handling that takes more than 200 ms is logged at info level.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.spaces.config.MetaspacesConfigMBean;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;

import java.util.Properties;

/**
 * Handles Persistence Event notification from ESP related to order state
 * updates and trade state updates. Persists the same for CDQ services.
 *
 */
public class CDQPersistenceNotificationHandler implements NotificationHandler {

    private static final Log log = LogFactory.getLog(CDQPersistenceNotificationHandler.class);

    /**
     * Static and assigned only in initialize, so they stay null until that runs.
     */
    private static CDQOrderTransformer orderTransformer;
    private static CDQDealTransformer dealTransformer;

    private static CDQOrderExpirableCache cdqOrderExpirableCache;
    private static CDQDealExpirableCache cdqDealExpirableCache;
    /**
     * Singleton monitor; the caches are registered with it only when caching is enabled.
     */
    private static final CDQExpirableCacheMonitor EXPIRABLE_CACHE_MONITOR = CDQExpirableCacheMonitor.getInstance();

    public void initialize() {
        MetaspacesConfigMBean mBean = MetaspacesConfigMBeanImpl.getInstance();
        Properties props = mBean.getCDQNotificationHandlerProperty();
        // The defaults are: caching enabled, 5 containers, 5000 ms rotation, and move to first
        // container on lookup. A non-numeric container count or interval makes Integer.parseInt
        // throw, which aborts initialize before any transformer is built.
        boolean cacheDisabled = Boolean.parseBoolean(props.getProperty(CDQNotificationConstants.CACHE_DISABLED, "false"));
        int numOfContainers = Integer.parseInt(props.getProperty(CDQNotificationConstants.CACHE_NUMBER_OF_CONTAINERS, "5"));
        int rotationIntervalInMilliSeconds = Integer.parseInt(props.getProperty(CDQNotificationConstants.CACHE_ROTATION_INTERVAL_IN_MILLISECS, "5000"));
        boolean moveToFirstContainerOnLookup = Boolean.parseBoolean(props.getProperty(CDQNotificationConstants.CACHE_MOVE_TO_FIRST_CONTAINER_ON_LOOKUP, "true"));
        log.info("configured cacheDisabled=" + cacheDisabled + " numOfContainers=" + numOfContainers + " rotationIntervalInMilliSeconds=" + rotationIntervalInMilliSeconds + " moveToFirstContainerOnLookup=" + moveToFirstContainerOnLookup);
        // Both caches are built with identical settings.
        cdqOrderExpirableCache = new CDQOrderExpirableCache(cacheDisabled, numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);
        cdqDealExpirableCache = new CDQDealExpirableCache(cacheDisabled, numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);
        // The monitor is told the flag whether or not caching is disabled, but it only receives
        // the caches when caching is enabled.
        EXPIRABLE_CACHE_MONITOR.setCacheDisabled(cacheDisabled);
        if (!cacheDisabled) {
            EXPIRABLE_CACHE_MONITOR.add("Order", cdqOrderExpirableCache);
            EXPIRABLE_CACHE_MONITOR.add("Deal", cdqDealExpirableCache);
        }

        orderTransformer = new CDQOrderTransformer(cdqOrderExpirableCache);
        // The deal transformer also gets the order cache, so trade handling can reach orders that
        // a submit cached.
        dealTransformer = new CDQDealTransformer(cdqDealExpirableCache, cdqOrderExpirableCache);
    }   
    
    public void handle(Notification notification) {
        try {
            ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
            // The type is tested by class assignability, and trades are checked before orders; a
            // notification of any other type falls through and is ignored.
            if (SingleLegTrade.class.isAssignableFrom(notification.getDataObjectType())) {
                SingleLegTrade trade = (SingleLegTrade) notification.getCompleteObject();
                handleTradeNotification(trade, aec);
            } else if (SingleLegOrder.class.isAssignableFrom(notification.getDataObjectType())) {
                SingleLegOrder orderRequest = (SingleLegOrder) notification.getCompleteObject();
                handleOrderNotification(orderRequest, aec);
            }
        } catch (Exception ex) {
            // The exception is logged with the notification and swallowed, not rethrown.
            log.error("Exception in handling Notification " + notification, ex);
        }
    }
    
    private void handleOrderNotification(SingleLegOrder orderRequest, ApplicationEventCodes aec) {
        if (log.isDebugEnabled())
            log.debug("handleOrderNotification : Received notification for SingleLegOrder=" + orderRequest.get_id() + ", ApplicationEvent=" + aec.name());
        
        // Timing covers only the events handled below, because the default case returns before the
        // delay is measured.
        long startTime = System.currentTimeMillis();
        switch (aec) {
            case EVENT_ESP_ORDER_SUBMIT:
                orderTransformer.handleOrderSubmit(orderRequest);
                break;
            case EVENT_ESP_ORDER_FILL:
                orderTransformer.handleOrderFill(orderRequest);
                break;
            case EVENT_ESP_ORDER_FILLED:
                orderTransformer.handleOrderFilled(orderRequest);
                break;
            case EVENT_ESP_ORDER_CANCEL:
                orderTransformer.handleOrderCancel(orderRequest);
                break;
            case EVENT_ESP_ORDER_STATE_UPDATE:
                // For a state update, only the cancelled and expired states trigger work; any
                // other state does nothing, but the call is still timed.
                switch (orderRequest.getState().getName()) {
                    case RSCANCELLED:
                        orderTransformer.handleOrderCancel(orderRequest);
                        break;
                    case RSEXPIRED:
                        orderTransformer.handleOrderExpired(orderRequest);
                        break;
                }
                break;
            case EVENT_ESP_ORDER_EXPIRE:
                orderTransformer.handleOrderExpired(orderRequest);
                break;
            case EVENT_ESP_ORDER_FAILED:
                orderTransformer.handleOrderFailed(orderRequest);
                break;
            // Unmapped event codes return early, so they produce neither work nor a timing log.
            default:
                return;
        }
        long delay = System.currentTimeMillis() - startTime;
        // The check is strictly greater than, so 200 ms is not logged and 201 ms is.
        if (delay > 200)
            log.info("handleOrderNotification : Handler Time=" + delay + " for SingleLegOrder=" + orderRequest.get_id() + ", ApplicationEvent=" + aec.name());
    }
    
    private void handleTradeNotification(SingleLegTrade trade, ApplicationEventCodes aec) {
        if (log.isDebugEnabled())
            log.debug("handleTradeNotification : Received notificIsworkflowActionation for Trade=" + trade.get_id() +", ApplicationEvent=" + aec.name());
        
        long startTime = System.currentTimeMillis();
        switch (aec) {
            case EVENT_ESP_TRADE_ACCEPT:
                dealTransformer.handleTradeAccept(trade);
                break;
            case EVENT_ESP_TRADE_VERIFIED:
                dealTransformer.handleTradeVerified(trade);
                break;
            // Accept and verify both run on the same trade, and accept must come first.
            case EVENT_ESP_TRADE_CREATED_VERIFIED:
                dealTransformer.handleTradeAccept(trade);//to create deal
                dealTransformer.handleTradeVerified(trade);
                break;
            case EVENT_ESP_TRADE_CREATED_PRE_VERIFIED:
                dealTransformer.handleTradeAccept(trade);//to create deal
                break;
            // Both the plain and the net trade cancel codes take the same cancel path.
            case EVENT_ESP_TRADE_CANCEL:
            case EVENT_ESP_NET_TRADE_CANCEL:
                dealTransformer.handleTradeCancelled(trade);
                break;
            case EVENT_ESP_TRADE_NETTED:
                dealTransformer.handleTradeNetted(trade);
                break;
            case EVENT_ESP_TRADE_NET:
                dealTransformer.handleTradeNet(trade);
                break;
            case EVENT_ESP_TRADE_REJECTED:
                dealTransformer.handleTradeRejected(trade);
                break;
            default:
                return;
        }
        long delay = System.currentTimeMillis() - startTime;
        if (delay > 200)
            log.info("handleTradeNotification : Handler Time=" + delay + " for SingleLegTrade=" + trade.get_id() + ", ApplicationEvent=" + aec.name());
    }



}
