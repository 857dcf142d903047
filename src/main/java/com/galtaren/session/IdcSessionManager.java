package com.galtaren.session;

import com.galtaren.user.User;

/**
 * Keeps the open transaction of each thread.
 */
public class IdcSessionManager {
    private static final IdcSessionManager INSTANCE = new IdcSessionManager();

    private final ThreadLocal<IdcTransaction> transaction = new ThreadLocal<IdcTransaction>();

    public static IdcSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens a transaction and binds it to the current thread (nothing reads the user).
     */
    public IdcTransaction newTransaction(User user) {
        IdcTransaction tx = new IdcTransaction();
        // Replaces any transaction still bound to this thread without ending it.
        transaction.set(tx);
        return tx;
    }

    /**
     * The current thread's open transaction; IllegalStateException when there is none.
     */
    public IdcTransaction getTransaction() {
        IdcTransaction tx = transaction.get();
        if (tx == null) {
            throw new IllegalStateException("no open transaction on thread " + Thread.currentThread().getName());
        }
        return tx;
    }

    void release(IdcTransaction tx) {
        // Unbinds only if tx is still the current one, so ending an older transaction leaves a
        // newer binding in place.
        if (transaction.get() == tx) {
            transaction.remove();
        }
    }
}
