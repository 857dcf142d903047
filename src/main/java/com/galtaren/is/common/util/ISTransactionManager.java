package com.galtaren.is.common.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.User;

/**
 * Starts and ends transactions for the user set on the current thread.
 */
public class ISTransactionManager {

    private static final Log log = LogFactory.getLog(ISTransactionManager.class);

    /**
     * Kept per thread: setUser must run on the thread that starts the transaction. Without it the
     * transaction gets a null user, and a reused thread keeps its previous user.
     */
    private static final ThreadLocal<User> user = new ThreadLocal<User>();

    public static void setUser(User aUser) {
        user.set(aUser);
    }

    public static IdcTransaction startTransaction(String name) {
        if (log.isDebugEnabled()) {
            log.debug("startTransaction: " + name);
        }
        return IdcSessionManager.getInstance().newTransaction(user.get());
    }

    /**
     * Commits the transaction, which then sends its remote functors.
     */
    public static void endTransaction(IdcTransaction tx, String name) {
        // A failing commit throws before the end is logged.
        tx.commit();
        if (log.isDebugEnabled()) {
            log.debug("endTransaction: " + name);
        }
    }
}
