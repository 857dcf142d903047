/*
 * Wraps order and trade management objects in STORE notifications stamped with the current time,
 * passes them to the workflow runtime monitor, and then records each send in the monitor-message
 * log. Configuration is read in the constructor through init, which caches the trade topic and
 * broker. The delivery mode and time-to-live are read from the config bean on every send.
 * notifyOrder and notifyTrade both lead into notify, and the separate-trade-topic flag decides
 * where notify sends.
 */
package com.galtaren.notifications.gm;

import com.galtaren.is.common.mbean.ISFactory;
import com.galtaren.is.configuration.ISCommonConfigFactory;
import com.galtaren.is.configuration.ISCommonMBean;
import com.galtaren.is.management.monitor.RuntimeMonitor;
import com.galtaren.is.management.monitor.WorkflowRuntimeMonitor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.ManagementObject;
import com.galtaren.management.Notification;
import com.galtaren.management.order.OrderManagementObject;
import com.galtaren.management.trade.TradeManagementObject;

import java.util.Map;

/**
 * Notifies Trades and Orders to GM.
 */
public class GMMessageNotifier {

    private Log log = LogFactory.getLog(GMMessageNotifier.class);

    /**
     * Static logger on a named category that every instance shares. Info level records the event
     * and name, and debug level adds the whole object and the properties.
     */
    private static Log gridMonitorMessage = LogFactory.getLog("com.galtaren.is.monitor.xml");

    private String tradeJmsTopic;

    private String tradeBroker;

    private RuntimeMonitor monitor;

    private ISCommonMBean iscm;

    /**
     * constructor.
     */
    public GMMessageNotifier() {
        // The config bean, the monitor, the topic and the broker are fixed here for the lifetime
        // of this notifier.
        init();
    }

    /**
     * init the component.
     */
    protected void init() {
        iscm = ISCommonConfigFactory.getISCommonMBean();
        monitor = WorkflowRuntimeMonitor.getInstance();
        ISFactory.getInstance().getISMBean();

        // Topic and broker are cached once, so this instance does not see later config changes to
        // them. Delivery mode and TTL, by contrast, are read by notify on each send.
        tradeJmsTopic = iscm.getTradeJmsTopic();
        tradeBroker = iscm.getTradeJmsBroker();
    }

    /**
     * send notification.
     * 
     * @param omo
     *            OrderManagementObject instance
     * @param properties
     *            properties for notifying OMO
     */
    public void notifyOrder(OrderManagementObject omo, Map properties) {
        // The order's status also serves as the event name that notify logs, so it must be set
        // before this call.
        Notification notif = new Notification("STORE", omo, System.currentTimeMillis());

        notif.setUserData(omo);

        notify(notif, properties,omo.getStatus());
    }

    /**
     * send notification.
     * 
     * @param tmo
     *            TradeManagementObject instance
     * @param properties
     *            properties for notify TMO
     */
    public void notifyTrade(TradeManagementObject tmo, Map properties) {

        Notification notif = new Notification("STORE", tmo, System.currentTimeMillis());

        notif.setUserData(tmo);

        notify(notif, properties, tmo.getStatus());
    }

    /**
     * Notify trade and order.
     * 
     * @param notif
     *            notification instance
     * @param properties
     *            properties for notify TMO and OMO
     * @param event
     *            event name used for logging
     */
    public void notify(Notification notif, Map properties, String event) {
        // When the flag is set, orders as well as trades go out on the trade topic and broker,
        // with the configured delivery mode and time-to-live. Otherwise the monitor's default
        // destination is used.
        if (iscm.isSeparateJmsTradeTopic()) {
            if (log.isDebugEnabled()) {
                log.debug("Send OMO to GM using TRADE topic: " + tradeJmsTopic + " with DeliveryMode: "
                        + iscm.getTradeReportDeliveryMode() + " and ttl: " + iscm.getTradeTimeToLive());
            }
            monitor.sendNotification(notif, properties, tradeJmsTopic, tradeBroker,
                    iscm.getTradeReportDeliveryMode(), iscm.getTradeTimeToLive());
        } else {
            monitor.sendNotification(notif, properties);
        }

        // log the sent notification to the monitor message log.
        log((ManagementObject) notif.getUserData(), properties, event);
    }

    /**
     * Expects the notification's userData to be a ManagementObject, as notifyOrder and notifyTrade
     * set it. Any other userData passed to the public notify fails the cast at the call.
     */
    private void log(ManagementObject mo, Map properties,String event) {
        if (gridMonitorMessage.isInfoEnabled()) {
            gridMonitorMessage
                    .info("GMNotificationHandler.handleOrderNotification() INFO : Sent notification for event : " + event
                            + ",name : " + mo.getName());
        }

        if (gridMonitorMessage.isDebugEnabled()) {
            // Debug output sizes a 1500-char buffer up front because it holds the full object dump
            // and the properties map.
            gridMonitorMessage.debug(new StringBuilder(1500).append("Sent notification for event=").append(event)
                    .append(",ManagementObject=").append(mo.toString()).append(",properties=")
                    .append(properties).toString());
        }
    }
}
