package com.galtaren.util;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.trade.Trade;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.User;

public class IdcUtilC {
    /**
     * One user per thread. Each thread sees only its own, and it stays until it is set again.
     */
    private static final ThreadLocal<User> SESSION_CONTEXT_USER = new ThreadLocal<User>();

    private IdcUtilC() {
    }

    /**
     * @return the system id that the counterparty holds for the named external system, or null
     */
    public static String getExternalSystemValue(Counterparty counterparty, String externalSystemName) {
        if (counterparty == null) {
            return null;
        }
        ExternalSystemId id = counterparty.getExternalSystemId(externalSystemName);
        // Null both for a null counterparty and when it holds no id for that system.
        return id == null ? null : id.getSystemId();
    }

    public static boolean isWarmUpObject(Trade trade) {
        return trade != null && trade.isWarmUpObject();
    }

    /**
     * Sets the user on whose behalf the current thread works.
     */
    public static void setSessionContextUser(User user) {
        // Pooled threads are reused, so a user set here lasts into later work on the same thread
        // until it is replaced.
        SESSION_CONTEXT_USER.set(user);
    }
}
