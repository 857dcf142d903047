/*
 * Hands callers the single shared request state settings object through one static call.
 */
package com.galtaren.finance.dealing.facade;

import com.galtaren.finance.dealing.facade.config.RequestStateMBean;

public class DealingFacadeFactory {

    public static RequestStateMBean getRequestStateMBean() {
        return RequestStateMBean.getInstance();
    }
}
