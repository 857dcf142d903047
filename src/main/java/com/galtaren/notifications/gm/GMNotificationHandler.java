/*
 * Receives spaces notifications and picks out single-leg trades and orders by data object type. It
 * translates the application event code into a monitoring status string through two static tables,
 * fills a management object through the spaces message builders, and passes it to
 * GMMessageNotifier. Management objects are kept per thread and reused. With an injected notifier,
 * each order gets a fresh object, while trades always use the per-thread object. Some events send
 * the same object several times with its status changed in between, so the order of the notify
 * calls matters. Exceptions are logged and never propagate out of handle.
 */
package com.galtaren.notifications.gm;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.util.ISCommonUtilC;
import com.galtaren.is.log.MessageLogger;
import com.galtaren.is.management.monitor.spaces.SpacesOrderMonitorMessageBuilder;
import com.galtaren.is.management.monitor.spaces.SpacesTradeMonitorMessageBuilder;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.order.OrderManagementObject;
import com.galtaren.management.order.OrderManagementObjectC;
import com.galtaren.management.trade.TradeManagementObject;
import com.galtaren.management.trade.TradeManagementObjectC;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;
import com.galtaren.user.Organization;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to Trade and Order life cycle events published through spaces and publish to GM.
 * 
 */
public class GMNotificationHandler implements NotificationHandler {

    private Log log = LogFactory.getLog(GMNotificationHandler.class);

    // converting Integral trades/orders to OMO/TMO.
    protected static SpacesTradeMonitorMessageBuilder tradeMessageBuilder = new SpacesTradeMonitorMessageBuilder();

    /**
     * Both builders are static, so every handler instance and thread shares them.
     */
    protected static SpacesOrderMonitorMessageBuilder orderMessageBuilder = new SpacesOrderMonitorMessageBuilder();

    // notify TMO and OMO to GM.
    private GMMessageNotifier notifier;

    // reuse thread-local management objects or not.
    private boolean pool = true;

    // status translation table.
    private static final EnumMap<ApplicationEventCodes, String> tradeEventTranslation = new EnumMap<ApplicationEventCodes, String>(
            ApplicationEventCodes.class);

    // status translation table.
    private static final EnumMap<ApplicationEventCodes, String> orderEventTranslation = new EnumMap<ApplicationEventCodes, String>(
            ApplicationEventCodes.class);

    static {
        /**
         * Translation table for ApplicationEventCode to TradeEvent.
         */

        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_VERIFIED, "VERIFIED");
        // Several codes share a status: both verify codes give VERIFIED, and cancel, net-cancel
        // and netted all give CANCELLED. Where the handler must tell them apart, it also checks
        // the raw code. Codes absent from either table look up as null and are skipped, just like
        // the empty mapping.
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_CREATED_VERIFIED, "VERIFIED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_REJECTED, "REJECTED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_CONFIRMED, "CONFIRMED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_COMPLETED, "REJECTED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_ACCEPT, "SUBMITTED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_FAILED, "TRADE_EXCEPTION");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_PENDING, "PENDING");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_CANCEL, "CANCELLED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_NET_TRADE_CANCEL, "CANCELLED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_STP, "Deal Download Sent");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_NETTED, "CANCELLED");
        tradeEventTranslation.put(ApplicationEventCodes.EVENT_ESP_TRADE_NET, "VERIFIED");

        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_SUBMIT, "ORDER_SUBMITTED");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_MATCH, "ORDER_MATCHED");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_CANCEL, "ORDER_CANCELLED");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_EXPIRE, "ORDER_EXPIRED");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_FAILED, "ORDER_FAILED");
        // FILL maps to a partial match and FILLED to a full fill. processOrderNotification sends
        // FILLED twice.
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_FILL, "ORDER_PARTIAL_MATCH");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_FILLED, "ORDER_FILLED");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_RELOADED, "ORDER_RELOADED");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_AMEND, "ORDER_AMEND");
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_TRIGGERED, "ORDER_WORKING");    

        // empty mapping: state updates are not notified
        orderEventTranslation.put(ApplicationEventCodes.EVENT_ESP_ORDER_STATE_UPDATE, "");
    }
    /**
     * TradeManagementObject thread local object.
     */
    ThreadLocal<TradeManagementObject> threadLocalTMO = new ThreadLocal<TradeManagementObject>() {

        @Override
        protected TradeManagementObject initialValue() {
            // Per-thread objects start with an empty name; the handlers set the real name for each
            // notification.
            return new TradeManagementObjectC("");
        }

    };

    /**
     * OrderManagementObject thread local object.
     */
    ThreadLocal<OrderManagementObject> threadLocalOMO = new ThreadLocal<OrderManagementObject>() {

        @Override
        protected OrderManagementObject initialValue() {
            return new OrderManagementObjectC("");
        }

    };

    /**
     * constructor.
     */
    public GMNotificationHandler() {
        // Default construction builds its own notifier and leaves pool true, so order objects are
        // reused per thread.
        notifier = new GMMessageNotifier();
    }

    public GMNotificationHandler(GMMessageNotifier notifier) {
        this.notifier = notifier;
        // With an injected notifier, each order gets a new OrderManagementObjectC. The trade path
        // still uses the thread-local TMO.
        pool = false;
    }

    /**
     * handler of Trade and Order notifications published through Spaces.
     * 
     * @see com.galtaren.spaces.notification.NotificationHandler#handle(com.galtaren.spaces.notification.Notification)
     */
    public void handle(Notification notification) {
        if (log.isDebugEnabled()) {
            log.debug(notification.toString());
        }
        // Trades are checked first. Types that are neither trade nor order fall through with no
        // action, and any exception from either handler is logged here and swallowed.
        try {
            /**
             * Trade Notifications ********************
             */
            if (SingleLegTrade.class.isAssignableFrom(notification.getDataObjectType())) {

                handleTradeNotification(notification);
            }

            /**
             * Order Notifications ******************
             */
            else if (SingleLegOrder.class.isAssignableFrom(notification.getDataObjectType())) {

                handleOrderNotification(notification);
            }

        } catch (Exception nse) {
            log.error("handle : Exception in handling notification->" + notification, nse);
        }
    }

    private void handleOrderNotification(Notification notification) {
        SingleLegOrder request = (SingleLegOrder) notification.getCompleteObject();
        if (request == null) {
            // A null complete object is logged and dropped without any notification.
            log.error("handleOrderNotification : SingleLegOrder is null.");
            return;
        }

        // getOMOEvent may override the table for expiry. A null or empty result, such as
        // STATE_UPDATE's empty string, means nothing is sent.
        ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
        String event = getOMOEvent(aec, request);

        if (event == null || event.isEmpty()) {

            if (log.isDebugEnabled()) {
                log.debug("handleOrderNotification : No Mapped Event for ApplicationEventCode " + aec.name());
            }
            return;
        }
        processOrderNotification(notification, request, event);
    }

    /**
     * The order path and the verified-trade path both use this method. It catches its own
     * exceptions, so a failure never reaches either caller.
     */
    private void processOrderNotification(Notification notification, SingleLegOrder request, String event) {
        try {
            // create new or get from the thread local
            OrderManagementObject omo = pool ? threadLocalOMO.get() : new OrderManagementObjectC("");
            omo.setName(request.get_id());
            omo.setVirtualServerName(notification.getVirtualServerName());
            omo.setServer(notification.getServerName());
            omo.reInit();
            omo.setCorelationId(notification.getCorrelationId());
            // The builder fills the OMO from the order and the given event. From the trade path
            // that event is always ORDER_PARTIAL_MATCH.
            orderMessageBuilder.createOrderMonitorMessage(omo, request, event, null, null);

            // Warm-up orders are still sent, but the OMO is flagged as a warm-up object first.
            if (ISCommonUtilC.isWarmUpObject(request)) {

                ISCommonUtilC.setAsWarmUpObject(omo);

            }

            // to resolve Organization Name and BrokerOrganization
            LegalEntity le = request.getLegalEntity();
            Organization cptyAOrg = le.getOrganization();
            Organization cptyABrokerOrg = le.getOrganization().getBrokerOrganization();

            omo.setCptyAOrg(request.getLegalEntity().getOrganization().getShortName());
            omo.setBrokerForCptyA(cptyABrokerOrg != null ? cptyABrokerOrg.getShortName() : null);

            // The same properties map is reused for both sends of a filled order.
            Map<String, String> properties = new HashMap<String, String>();

            properties.put("Organization", cptyAOrg != null ? cptyAOrg.getShortName() : null);

            properties.put("BrokerOrganization", cptyABrokerOrg != null ? cptyABrokerOrg.getShortName() : null);

            // notify the OMO to GM.
            notifier.notifyOrder(omo, properties);

            // a filled order is also sent as ORDER_FULL_MATCH
            if ("ORDER_FILLED".equals(event)) {

                // This changes the object already passed in the first send. The second send uses
                // the same properties and logs the new status as its event.
                omo.setStatus("ORDER_FULL_MATCH");

                notifier.notifyOrder(omo, properties);

            }

        } catch (Exception e) {
            log.error("processOrderNotification : Exception in processing notification->" + notification, e);
        } finally {
            // Only the pooled instance is reset. Because this sits in finally, a failure partway
            // through the build or send still resets it. Unpooled objects are simply dropped.
            if (pool) {
                threadLocalOMO.get().reset();
            }
        }

    }

    private String getOMOEvent(ApplicationEventCodes aec, SingleLegOrder request){

        // Expiry is the only code with special handling. An EXPIRE for a GTD, DAY or GFS order
        // gives ORDER_EXPIRED, and any other time-in-force gives ORDER_CANCELLED. With no
        // time-in-force it breaks out to the table, which also gives ORDER_EXPIRED.
        switch (aec) {
        case EVENT_ESP_ORDER_EXPIRE:
            if (request.getTimeInForce() != null) {
                switch (request.getTimeInForce()) {
                case GTD:
                case DAY:
                case GFS:
                    return "ORDER_EXPIRED";
                default:
                    return "ORDER_CANCELLED";
                }
            }
            break;
        default:
            break;
        }

        return orderEventTranslation.get(aec);
    }

    private void handleTradeNotification(Notification notification) {
        // Fetched before the try, so the finally can reset it on every exit, including the early
        // returns. Unlike the order path, this ignores the pool flag.
        TradeManagementObject tmo = threadLocalTMO.get();
        try {
            SingleLegTrade trade = (SingleLegTrade) notification.getCompleteObject();
            if (trade == null) {
                log.error("handleTradeNotification : Trade is null.");
                return;
            }
            if (log.isDebugEnabled()) {
                log.debug(notification.toString());
                log.debug(trade.toString());
            }
            ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
            // Looked up by enum. An unmapped code gives null, and the check below ends the method.
            String event = tradeEventTranslation.get(aec);

            if (event == null || event.isEmpty()) {

                if (log.isDebugEnabled()) {
                    log.debug("handleTradeNotification : No Mapped Event for ApplicationEventCode " + aec.name());
                }
                return;
            }

            // GM internally handles canceling Netted trade
            if (aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_NETTED)) {
                if (log.isDebugEnabled()) {
                    log.debug("handleTradeNotification : GM internally handles canceling Netted trade. So, no notification is not required.");
                }
                return;
            }

            // a verified trade also reports its order as partially matched
            if (aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_VERIFIED)
                    || aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_CREATED_VERIFIED)) {

                // This runs before the trade is built, so the monitor sees the order update first.
                // A failure there is logged inside processOrderNotification and does not stop the
                // trade.
                processOrderNotification(notification, trade.getOrderRequest(), "ORDER_PARTIAL_MATCH");
            }

            // an auto-cancelled completed trade is reported as rejected by Integral
            if (trade.isAutoCancelled() && aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_COMPLETED)) {
                // Only the COMPLETED code is relabelled, and only when the trade was
                // auto-cancelled; the table's value for it is replaced.
                event = "REJECTED-BY-INTEGRAL";
            }

            tmo.setVirtualServerName(notification.getVirtualServerName());
            tmo.setServer(notification.getServerName());
            tmo.setName(trade.get_id());
            tmo.reInit();

            tmo.setCorelationId(notification.getCorrelationId());

            // create tmo message.
            tradeMessageBuilder.createTradeMessage(tmo, trade, event, null);

            // to resolve Organization Name and BrokerOrganization
            try {
                if (tmo != null) {

                    LegalEntity le = trade.getLegalEntity();

                    Organization cptyAOrg = le.getOrganization();

                    Organization cptyABrokerOrg = le.getOrganization().getBrokerOrganization();

                    tmo.setCptyAOrg(trade.getLegalEntity().getOrganization().getShortName());

                    tmo.setBrokerForCptyA(cptyABrokerOrg != null ? cptyABrokerOrg.getShortName() : null);

                    Map<String, String> properties = new HashMap<String, String>();

                    properties.put("Organization", cptyAOrg != null ? cptyAOrg.getShortName() : null);

                    properties.put("BrokerOrganization", cptyABrokerOrg != null ? cptyABrokerOrg.getShortName() : null);

                    // A SUBMITTED trade is preceded by a PRE-SUBMIT state
                    // sent without the market snapshot.

                    if (tmo.getStatus().equals("SUBMITTED")) {

                        // For example, if the builder left the status as SUBMITTED, the monitor
                        // first gets PRE-SUBMIT with no snapshot. Status and snapshot are then
                        // restored, and the unconditional send below delivers SUBMITTED with the
                        // snapshot.
                        tmo.setStatus("PRE-SUBMIT");
                        String marketSnapshot = tmo.getMarketSnapshot();
                        tmo.setMarketSnapshot(null);

                        // send trade to GridMonitor.
                        notifier.notifyTrade(tmo, properties);

                        tmo.setStatus("SUBMITTED");
                        tmo.setMarketSnapshot(marketSnapshot);
                    }

                    // Just before sending trade cancellation, set boolean
                    // on tmo to exclude in blotter
                    if ("CANCELLED".equals(event)
                            && (notification.getAppEventCode() == ApplicationEventCodes.EVENT_ESP_TRADE_NETTED
                                    .getCode())) {
                        tmo.setExcludeInBlotter(true);
                    }

                    if ("VERIFIED".equals(event)
                            && (notification.getAppEventCode() == ApplicationEventCodes.EVENT_ESP_TRADE_NET.getCode())) {
                        // For a trade created by netting, the order average
                        // rate is taken from the trade leg's spot rate

                        if (trade.getAttributes() != null) {
                            tmo.setOrderAverageRate(trade.getTradeLeg().getSpotRate());
                        }

                        // A VERIFIED trade created by netting goes out once with no snapshot. The
                        // status then switches to CONFIRMED, so the unconditional send after this
                        // block adds a second, CONFIRMED notification.
                        tmo.setMarketSnapshot(null);

                        notifier.notifyTrade(tmo, properties);

                        tmo.setStatus("CONFIRMED");

                    }

                    // Required trade to be always sent
                    notifier.notifyTrade(tmo, properties);

                    // Send downstream message in case of a RISK order
                    // submitted to
                    // integral.

                    if (trade.isRisk() && (aec == ApplicationEventCodes.EVENT_ESP_TRADE_CONFIRMED)) {
                        // A risk trade on confirmation gets an extra RISK-POSITION send after the
                        // CONFIRMED one, using the same object and properties.
                        tmo.setStatus("RISK-POSITION");
                        notifier.notifyTrade(tmo, properties);
                    }

                }
            } catch (Exception e) {
                log.error("handleTradeNotification : Exception in handling notification->" + notification, e);
                // Also records the failed send, with the trade id, in the application message log
                // before rethrowing.
                MessageLogger.getInstance().log("MONITORING",
                        "GMNotificationHandler.handleTradeNotification",
                        "Message was not send to Monitoring Server. TXID [" + trade.get_id() + "] " + e + " ["
                                + e.getMessage() + "]", null);
                // Rethrown to the outer catch, which logs it again and lets finally reset the TMO.
                // Nothing leaves the method.
                throw e;
            }

        } catch (Exception ex) {
            log.error("GMNotificationHandler.handleTradeNotification() threw an exception", ex);
        } finally {
            // The reset runs on every path, including a null trade or an unmapped event.
            tmo.reset();
        }
    }
}
