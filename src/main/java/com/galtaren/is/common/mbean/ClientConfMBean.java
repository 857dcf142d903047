package com.galtaren.is.common.mbean;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Client settings, file ClientConf.properties.
 */
public class ClientConfMBean extends IdcMBeanC {
    private static final String SHOW_REJECTIONS = "Idc.Client.ShowRejections";

    private static final ClientConfMBean INSTANCE = new ClientConfMBean();

    protected ClientConfMBean() {
        super("ClientConf");
    }

    public static ClientConfMBean getInstance() {
        return INSTANCE;
    }

    /**
     * Show rejected trades to the chief dealer; the key with ".&lt;namespace&gt;" appended overrides it.
     */
    public boolean showRejections(String namespaceName) {
        // Example: with the plain key false and "Idc.Client.ShowRejections.NS1=true", NS1 shows
        // rejections and others do not. With neither key set, the result is true.
        return getBooleanProperty(SHOW_REJECTIONS + "." + namespaceName, getBooleanProperty(SHOW_REJECTIONS, true));
    }

    /**
     * Short name of the FX rate convention (reference data) used by default, or null.
     */
    public String getDefaultQuoteConvention() {
        return getStringProperty("Idc.Client.QuoteConvention.Default", null);
    }

    /**
     * Chief dealer messages go to the queue named by this prefix and the user's short name.
     */
    public String getUserQueuePrefix() {
        // Example: prefix "ChiefDealer." and user "user1" give the queue "ChiefDealer.user1".
        return getStringProperty("Idc.Client.ChiefDealer.UserQueuePrefix", "ChiefDealer.");
    }
}
