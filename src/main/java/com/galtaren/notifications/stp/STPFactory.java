/*
 * Holds a Traiana configuration MBean behind a static instance. setInstance replaces the whole
 * factory, and every later getInstance call returns the replacement and its configuration.
 */
package com.galtaren.notifications.stp;

import com.galtaren.notifications.stp.traiana.TraianaConfiguration;
import com.galtaren.notifications.stp.traiana.TraianaConfigurationMBean;

public class STPFactory {
    private static STPFactory instance = new STPFactory();
    private TraianaConfigurationMBean trainaConf = new TraianaConfiguration();

    public static STPFactory getInstance() {
        return instance;
    }

    public static void setInstance(STPFactory factory) {
        STPFactory.instance = factory;
    }

    public TraianaConfigurationMBean getTraianaConfiguration() {
        return trainaConf;
    }


}
