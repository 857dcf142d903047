/*
 * Static accessor handing out the single credit configuration MBean instance.
 */
package com.galtaren.finance.creditLimit.configuration;

public class CreditConfigurationFactory {

    public static CreditConfigurationMBean getCreditConfigurationMBean() {
        return CreditConfigurationMBean.getInstance();
    }
}
