package com.galtaren.spaces;

import com.galtaren.is.common.ApplicationEventCodes;

/**
 * A write to make in the spaces: where the object goes (metaspace, space, namespace, id), the
 * object itself, and the application event that the write records.
 */
public class ApplicationSpaceEvent {
    /**
     * Immutable once built: every field is final and there are no setters.
     */
    private final String metaspace;
    private final String space;
    private final String namespace;
    private final String objectId;
    private final Object object;
    private final ApplicationEventCodes eventCode;

    public ApplicationSpaceEvent(String metaspace, String space, String namespace, String objectId, Object object, ApplicationEventCodes eventCode) {
        this.metaspace = metaspace;
        this.space = space;
        this.namespace = namespace;
        this.objectId = objectId;
        this.object = object;
        this.eventCode = eventCode;
    }

    public String getMetaspace() {
        return metaspace;
    }

    public String getSpace() {
        return space;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * @return the object to write, null when there is none
     */
    public Object getObject() {
        return object;
    }

    public ApplicationEventCodes getEventCode() {
        return eventCode;
    }

    public String toString() {
        // The object is left out, so logging an event does not print its content.
        return "ApplicationSpaceEvent[" + metaspace + "/" + space + "/" + namespace + "/" + objectId + ", " + eventCode + "]";
    }
}
