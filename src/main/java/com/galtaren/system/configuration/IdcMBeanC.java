package com.galtaren.system.configuration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from &lt;config dir&gt;/&lt;name&gt;.properties, config dir = system property
 * idc.config.dir (default conf). A JVM system property with the same key overrides the file. The
 * constructor calls {@link #initialize()} after loading.
 */
public class IdcMBeanC implements IdcMBean {
    public static final String CONFIG_DIR_PROPERTY = "idc.config.dir";

    private static final Log log = LogFactory.getLog(IdcMBeanC.class);

    private final Properties properties = new Properties();

    /**
     * initialize runs before subclass constructor bodies and field initializers, so an override
     * sees those fields unset.
     */
    public IdcMBeanC(String name) {
        File file = new File(getConfigDir(), name + ".properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                log.error("Cannot read settings file " + file, e);
            }
        } else {
            log.warn("Settings file " + file + " not found, defaults apply");
        }
        initialize();
    }

    public static String getConfigDir() {
        // A relative directory resolves against the working directory.
        return System.getProperty(CONFIG_DIR_PROPERTY, "conf");
    }

    /**
     * Hook for subclasses, called by the constructor once the file is loaded.
     */
    public void initialize() {
    }

    public String getStringProperty(String key, String defaultValue) {
        // A system property wins, even when empty.
        String value = System.getProperty(key);
        return value != null ? value : properties.getProperty(key, defaultValue);
    }

    public boolean getBooleanProperty(String key, boolean defaultValue) {
        String value = getStringProperty(key, null);
        // Only "true", in any case, gives true; "yes" or "1" give false.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The settings whose key starts with prefix, keys kept whole; system properties win.
     */
    public Properties getPropertiesWithPrefix(String prefix) {
        Properties result = new Properties();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.setProperty(key, properties.getProperty(key));
            }
        }
        // Read second, so system properties override file values with the same key.
        Properties system = System.getProperties();
        for (String key : system.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.setProperty(key, system.getProperty(key));
            }
        }
        return result;
    }
}
