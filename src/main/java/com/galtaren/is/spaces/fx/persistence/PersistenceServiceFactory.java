/*
 * Hands out one shared instance of each spaces persistence service. The metaspace names are looked
 * up in the Metaspaces configuration bean at each call instead of being cached, so the persistence
 * classes and DealingModelTradeHelper get whatever value the bean holds at that moment.
 */
package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;

/**
 * Gives the spaces persistence services and the names of the metaspaces (Metaspaces settings).
 */
public class PersistenceServiceFactory {
    /**
     * Both services are created when the class loads and are shared by all callers of the getters
     * below.
     */
    private static final ISSpacesPersistenceService isSpacesPersistenceService = new ISSpacesPersistenceService();
    private static final CDQPersistenceService cdqPersistenceService = new CDQPersistenceService();

    public static String getTradingMetaspaceName() {
        return MetaspacesConfigMBeanImpl.getInstance().getTradingMetaspaceName();
    }

    public static String getCreditMetaspaceName() {
        return MetaspacesConfigMBeanImpl.getInstance().getCreditMetaspaceName();
    }

    public static String getUserSessionMetaspaceName() {
        return MetaspacesConfigMBeanImpl.getInstance().getUserSessionMetaspaceName();
    }

    public static ISSpacesPersistenceService getISSpacesPersistenceService() {
        return isSpacesPersistenceService;
    }

    public static CDQPersistenceService getCDQPersistenceService() {
        return cdqPersistenceService;
    }
}
