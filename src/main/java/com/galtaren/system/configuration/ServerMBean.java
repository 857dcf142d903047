package com.galtaren.system.configuration;

/**
 * Server settings (file Server.properties).
 */
public class ServerMBean extends IdcMBeanC {
    public static final String SPACES_ENABLED = "Idc.Server.Spaces.Enabled";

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
        // Checked on each call, so a system property set later takes effect. Anything but "true"
        // gives false.
        return getBooleanProperty(SPACES_ENABLED, false);
    }
}
