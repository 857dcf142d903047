package com.galtaren.persistence;

import com.galtaren.session.IdcSessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of every reference data entity (loaded from referencedata.json by ReferenceDataCacheC)
 * and of the MIS records. Fields are read by Jackson with field access; the key of a reference
 * entity is its shortName (a record has none).
 */
public abstract class EntityC implements Entity {
    private long objectID;
    private String shortName;
    /**
     * Starts at 'A', so an entity whose data leaves out status reads as 'A'.
     */
    private char status = 'A';
    private Namespace namespace;
    /**
     * Both collections start empty, so lookups find nothing instead of failing, unless the data
     * sets them to null explicitly.
     */
    private List<ExternalSystemId> externalSystemIds = new ArrayList<ExternalSystemId>();
    private Map<String, Object> customFields = new HashMap<String, Object>();

    public long getObjectID() {
        return objectID;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * The external system id with the given name, or null.
     */
    public ExternalSystemId getExternalSystemId(String name) {
        for (ExternalSystemId id : externalSystemIds) {
            // The match is exact and case-sensitive. With duplicate names, the first in list order
            // wins.
            if (id.getName().equals(name)) {
                return id;
            }
        }
        return null;
    }

    public Object getCustomFieldValue(String name) {
        return customFields.get(name);
    }

    /**
     * All custom fields; a value is a string, number, boolean or a reference entity.
     */
    public Map<String, Object> getCustomFields() {
        // The live map is returned, so changes made by callers change this entity.
        return customFields;
    }

    public Entity getRegisteredObject() {
        // Goes through the current thread's session, so the copy belongs to that thread's
        // transaction.
        return (Entity) IdcSessionManager.getInstance().getTransaction().registerObject(this);
    }

    public String toString() {
        // A record without a short name prints as its class and id, e.g. "RequestC 42".
        return shortName != null ? shortName : getClass().getSimpleName() + " " + objectID;
    }
}
