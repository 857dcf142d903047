/*
 * Holds one write notice on its way from the transport to the handlers. The receiver fills the
 * header fields from the message properties, and two further fields are set only after arrival. It
 * is a plain mutable bean: the same instance passes through the pre-processor and then each
 * matching handler in turn, so a value one of them sets is seen by the next.
 */
package com.galtaren.spaces.notification;

import com.galtaren.spaces.serialize.SerializationView;

/**
 * A write in the spaces: the header sent with it, the complete object that the pre-processor
 * attaches, and the metrics a handler may attach.
 */
public class Notification {
    private String metaspace;
    private String namespace;
    private String space;
    private String objectId;
    /**
     * Zero when the message carried no version. Metaspaces.put keeps a held document only when
     * that document's version is higher than this one.
     */
    private long objectVersion;
    private String event;
    /**
     * Zero when the message had no code. Filter compares its decimal text, so a pattern "0" also
     * matches a missing code.
     */
    private int appEventCode;
    /**
     * Raw Class loaded by name on receipt, or null when the header named no type. With null, a
     * Filter whose type pattern is anything but "*" does not match.
     */
    private Class dataObjectType;
    /**
     * Null when the header named no view. When it is named, the receiver's asSubclass check throws
     * for a class that does not implement SerializationView, and the message is dropped.
     */
    private Class<? extends SerializationView> serializationView;
    private String correlationId;
    private String serverName;
    private String virtualServerName;

    /**
     * The receiver never fills this; it stays null until a pre-processor sets it.
     */
    private Object completeObject;
    /**
     * The transport does not set this; a handler may attach its timings here.
     */
    private NotificationHandlerPerformanceMetrics handlerPerformanceMetrics;

    public String getMetaspace() {
        return metaspace;
    }

    public void setMetaspace(String metaspace) {
        this.metaspace = metaspace;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public long getObjectVersion() {
        return objectVersion;
    }

    public void setObjectVersion(long objectVersion) {
        this.objectVersion = objectVersion;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getAppEventCode() {
        return appEventCode;
    }

    public void setAppEventCode(int appEventCode) {
        this.appEventCode = appEventCode;
    }

    public Class getDataObjectType() {
        return dataObjectType;
    }

    public void setDataObjectType(Class dataObjectType) {
        this.dataObjectType = dataObjectType;
    }

    public Class<? extends SerializationView> getSerializationView() {
        return serializationView;
    }

    public void setSerializationView(Class<? extends SerializationView> serializationView) {
        this.serializationView = serializationView;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVirtualServerName() {
        return virtualServerName;
    }

    public void setVirtualServerName(String virtualServerName) {
        this.virtualServerName = virtualServerName;
    }

    public Object getCompleteObject() {
        return completeObject;
    }

    public void setCompleteObject(Object completeObject) {
        this.completeObject = completeObject;
    }

    public NotificationHandlerPerformanceMetrics getHandlerPerformanceMetrics() {
        return handlerPerformanceMetrics;
    }

    public void setHandlerPerformanceMetrics(NotificationHandlerPerformanceMetrics handlerPerformanceMetrics) {
        this.handlerPerformanceMetrics = handlerPerformanceMetrics;
    }

    /**
     * Type and view are printed by class name, so unset ones show as null. The complete object is
     * left out entirely while unset.
     */
    public String toString() {
        return "Notification[metaspace=" + metaspace + ", namespace=" + namespace + ", space=" + space
                + ", objectId=" + objectId + ", objectVersion=" + objectVersion + ", event=" + event
                + ", appEventCode=" + appEventCode
                + ", dataObjectType=" + (dataObjectType == null ? null : dataObjectType.getName())
                + ", serializationView=" + (serializationView == null ? null : serializationView.getName())
                + ", correlationId=" + correlationId + ", serverName=" + serverName
                + ", virtualServerName=" + virtualServerName
                + (completeObject == null ? "" : ", completeObject=" + completeObject) + "]";
    }
}
