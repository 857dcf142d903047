/*
 * Gives static access to the shared ISCommon settings object.
 */
package com.galtaren.is.configuration;

public class ISCommonConfigFactory {

    public static ISCommonMBean getISCommonMBean() {
        return ISCommonMBean.getInstance();
    }
}
