package com.galtaren.is.common.mbean;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Client settings, file ClientConf.properties.
 */
public class ClientConfMBean extends IdcMBeanC {
    /** show rejected trades to the chief dealer; a key with ".&lt;namespace&gt;" appended overrides it */
    public static final String SHOW_REJECTIONS = "Idc.Client.ShowRejections";
    /** short name of the FX rate convention (reference data) used by default */
    public static final String DEFAULT_QUOTE_CONVENTION = "Idc.Client.QuoteConvention.Default";
    /** chief dealer messages go to the queue named by this prefix and the user's short name */
    public static final String USER_QUEUE_PREFIX = "Idc.Client.ChiefDealer.UserQueuePrefix";

    private static final ClientConfMBean INSTANCE = new ClientConfMBean();

    protected ClientConfMBean() {
        super("ClientConf");
    }

    public static ClientConfMBean getInstance() {
        return INSTANCE;
    }

    public boolean showRejections(String namespaceName) {
        return getBooleanProperty(SHOW_REJECTIONS + "." + namespaceName, getBooleanProperty(SHOW_REJECTIONS, true));
    }

    public String getUserQueuePrefix() {
        return getStringProperty(USER_QUEUE_PREFIX, "ChiefDealer.");
    }
}
