package com.galtaren.spaces.config;

import com.galtaren.system.configuration.IdcMBean;

import java.util.Properties;

/**
 * Spaces and notification settings (file Metaspaces.properties).
 */
public interface MetaspacesConfigMBean extends IdcMBean {

    /**
     * @return the Idc.Metaspaces.Notifications.HandlerGroup.&lt;group&gt; settings, keys whole
     */
    Properties getNotificationHandlerGroupProperties();

    /**
     * @return the Idc.Metaspaces.Notifications.Listener.HandlerGroups setting alone, or empty when
     *         it is not set
     */
    Properties getNotificationListenerHandlerGroupsProperty();

    /**
     * @return the MIS.Notifications.* settings, keys whole
     */
    Properties getMISNotificationHandlerProperty();

    /**
     * @return the CDQ.Notifications.* settings, keys whole
     */
    Properties getCDQNotificationHandlerProperty();

    String getBrokerUrl();

    String getNotificationTopic();

    /**
     * The defaults in the implementation are TRADING, CREDIT and USERSESSION.
     */
    String getTradingMetaspaceName();

    String getCreditMetaspaceName();

    String getUserSessionMetaspaceName();

    /**
     * Never below 1; a value that is not an integer makes the call throw NumberFormatException.
     */
    int getNotifierPoolSize();
}
