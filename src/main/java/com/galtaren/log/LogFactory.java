package com.galtaren.log;

import com.galtaren.system.configuration.IdcMBeanC;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Hands out {@link Log}s. Unless the system property log4j.configuration is set, log4j is
 * configured once from &lt;config dir&gt;/log4j.properties (config dir = system property
 * idc.config.dir, default conf) when that file exists.
 */
public class LogFactory {
    static {
        // A set log4j.configuration leaves configuration to log4j itself. Runs once, when the
        // class loads.
        if (System.getProperty("log4j.configuration") == null) {
            File file = new File(IdcMBeanC.getConfigDir(), "log4j.properties");
            // Without the file, nothing is configured here.
            if (file.isFile()) {
                PropertyConfigurator.configure(file.getPath());
            }
        }
    }

    private LogFactory() {
    }

    public static Log getLog(Class<?> cls) {
        // A new wrapper on each call, over the logger log4j keeps for the class name.
        return new Log(Logger.getLogger(cls));
    }

    public static Log getLog(String name) {
        return new Log(Logger.getLogger(name));
    }
}
