/*
 * Static shortcut to the shared ServerMBean instance.
 */
package com.galtaren.system.configuration;

public class ConfigurationFactory {

    private ConfigurationFactory() {
    }

    public static ServerMBean getServerMBean() {
        return ServerMBean.getInstance();
    }
}
