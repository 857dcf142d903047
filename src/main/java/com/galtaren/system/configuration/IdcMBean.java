/*
 * Lookups of settings by key with a caller's default, and of all settings that share a key prefix.
 */
package com.galtaren.system.configuration;

import java.util.Properties;

/**
 * Read access to one settings file.
 */
public interface IdcMBean {

    String getStringProperty(String key, String defaultValue);

    boolean getBooleanProperty(String key, boolean defaultValue);

    Properties getPropertiesWithPrefix(String prefix);
}
