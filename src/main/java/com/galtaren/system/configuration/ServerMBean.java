package com.galtaren.system.configuration;

/**
 * Server settings (file Server.properties).
 */
public class ServerMBean extends IdcMBeanC {
    public static final String INTEGRAL_SPACES_ENABLED = "Idc.Server.IntegralSpaces.Enabled";

    private static final ServerMBean INSTANCE = new ServerMBean();

    private ServerMBean() {
        super("Server");
    }

    public static ServerMBean getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the spaces notification listener may start (default false).
     */
    public boolean isIntegralSpacesEnabled() {
        return getBooleanProperty(INTEGRAL_SPACES_ENABLED, false);
    }
}
