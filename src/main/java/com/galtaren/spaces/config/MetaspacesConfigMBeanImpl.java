/*
 * Reads the spaces and notification settings from the Metaspaces settings file through the
 * inherited lookups, where a JVM system property with the same key wins over the file. The broker,
 * topic, metaspace names and pool size each fall back to a default. Prefix groups come back with
 * whole keys. The listener handler groups setting comes back as a Properties with one entry, or
 * with none.
 */
package com.galtaren.spaces.config;

import com.galtaren.system.configuration.IdcMBeanC;

import java.util.Properties;

public class MetaspacesConfigMBeanImpl extends IdcMBeanC implements MetaspacesConfigMBean {
    /**
     * Prefixes end with a dot, so a key such as Idc.Metaspaces.Notifications.HandlerGroupX is not
     * picked up with the group keys.
     */
    public static final String HANDLER_GROUP_PREFIX = "Idc.Metaspaces.Notifications.HandlerGroup.";
    public static final String LISTENER_HANDLER_GROUPS = "Idc.Metaspaces.Notifications.Listener.HandlerGroups";
    public static final String MIS_PREFIX = "MIS.Notifications.";
    public static final String CDQ_PREFIX = "CDQ.Notifications.";
    public static final String BROKER_URL = "Idc.Metaspaces.Notifications.BrokerURL";
    public static final String NOTIFICATION_TOPIC = "Idc.Metaspaces.Notifications.Topic";
    public static final String NOTIFIER_POOL_SIZE = "Idc.Metaspaces.Notifications.NotifierPoolSize";
    public static final String TRADING_METASPACE = "Idc.Metaspaces.Trading.Name";
    public static final String CREDIT_METASPACE = "Idc.Metaspaces.Credit.Name";
    public static final String USER_SESSION_METASPACE = "Idc.Metaspaces.UserSession.Name";

    /**
     * Built when the class loads, so the file is read once then. System properties are still
     * looked up on every call.
     */
    private static final MetaspacesConfigMBeanImpl INSTANCE = new MetaspacesConfigMBeanImpl();

    private MetaspacesConfigMBeanImpl() {
        super("Metaspaces");
    }

    public static MetaspacesConfigMBean getInstance() {
        return INSTANCE;
    }

    public Properties getNotificationHandlerGroupProperties() {
        return getPropertiesWithPrefix(HANDLER_GROUP_PREFIX);
    }

    public Properties getNotificationListenerHandlerGroupsProperty() {
        Properties props = new Properties();
        // A null default tells an unset key apart from a set one. Only a set value is copied in,
        // because Properties.setProperty rejects a null value.
        String value = getStringProperty(LISTENER_HANDLER_GROUPS, null);
        if (value != null) {
            props.setProperty(LISTENER_HANDLER_GROUPS, value);
        }
        return props;
    }

    public Properties getMISNotificationHandlerProperty() {
        return getPropertiesWithPrefix(MIS_PREFIX);
    }

    public Properties getCDQNotificationHandlerProperty() {
        return getPropertiesWithPrefix(CDQ_PREFIX);
    }

    public String getBrokerUrl() {
        // Defaults apply only when neither a system property nor the file sets the key.
        return getStringProperty(BROKER_URL, "tcp://localhost:61616");
    }

    public String getNotificationTopic() {
        return getStringProperty(NOTIFICATION_TOPIC, "Idc.Metaspaces.Notifications");
    }

    public String getTradingMetaspaceName() {
        return getStringProperty(TRADING_METASPACE, "TRADING");
    }

    public String getCreditMetaspaceName() {
        return getStringProperty(CREDIT_METASPACE, "CREDIT");
    }

    public String getUserSessionMetaspaceName() {
        return getStringProperty(USER_SESSION_METASPACE, "USERSESSION");
    }

    /**
     * Number of notifier threads (default 4, at least 1).
     */
    public int getNotifierPoolSize() {
        // Trimmed before parsing: " 8 " gives 8, while "0" and "-3" both give 1. A non-numeric
        // value throws NumberFormatException to the caller.
        return Math.max(1, Integer.parseInt(getStringProperty(NOTIFIER_POOL_SIZE, "4").trim()));
    }
}
