package com.galtaren.persistence;

/**
 * The id (value) an entity has in an external system, e.g. SettlementCode.
 */
public class ExternalSystemId {
    /**
     * Lookups compare this name exactly, case included.
     */
    private String name;
    private String systemId;

    public String getName() {
        return name;
    }

    public String getSystemId() {
        return systemId;
    }
}
