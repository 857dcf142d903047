package com.galtaren.persistence;

/**
 * A persistent object: reference data entities and the records that MIS writes.
 */
public interface Entity {

    /**
     * Primary key. MISProject maps it to column ID.
     */
    long getObjectID();

    String getShortName();

    Object getCustomFieldValue(String name);

    /**
     * The copy of this object registered in the current thread's open transaction.
     */
    Entity getRegisteredObject();
}
