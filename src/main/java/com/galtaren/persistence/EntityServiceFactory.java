/*
 * Hands out one shared EntityService, created once when the class is initialised.
 */
package com.galtaren.persistence;

public class EntityServiceFactory {
    private static final EntityService ENTITY_SERVICE = new EntityService();

    public static EntityService getEntityService() {
        return ENTITY_SERVICE;
    }
}
