/*
 * Single access point for the IS settings objects. Each getter returns the shared instance of its
 * settings class instead of creating a new one.
 */
package com.galtaren.is.common.mbean;

import com.galtaren.is.common.email.TradeEmailMBean;
import com.galtaren.is.configuration.ISCommonMBean;

/**
 * Gives the IS settings objects.
 */
public class ISFactory {

    private static final ISFactory instance = new ISFactory();

    public static ISFactory getInstance() {
        return instance;
    }

    public ISCommonMBean getISMBean() {
        return ISCommonMBean.getInstance();
    }

    public ClientConfMBean getClientConfMBean() {
        return ClientConfMBean.getInstance();
    }

    public TradeEmailMBean getTradeEmailMBean() {
        return TradeEmailMBean.getInstance();
    }
}
