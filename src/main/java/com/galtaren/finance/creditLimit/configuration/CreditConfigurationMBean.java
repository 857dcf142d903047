package com.galtaren.finance.creditLimit.configuration;

import com.galtaren.system.configuration.IdcMBeanC;

/**
 * Credit settings (Credit.properties).
 */
public class CreditConfigurationMBean extends IdcMBeanC {

    /**
     * Eager singleton; subclasses can be built through the protected constructor, but
     * getInstance() always returns this one.
     */
    private static final CreditConfigurationMBean instance = new CreditConfigurationMBean();

    protected CreditConfigurationMBean() {
        super("Credit");
    }

    public static CreditConfigurationMBean getInstance() {
        return instance;
    }

    /**
     * True when credit utilization events are synchronized to the peers by remote functor.
     */
    public boolean isCreditCurrencyPositionSyncRemoteFunctorEnabled() {
        // Off unless the property is set to true.
        return getBooleanProperty("IDC.Credit.CurrencyPositionSync.RemoteFunctor.Enabled", false);
    }
}
