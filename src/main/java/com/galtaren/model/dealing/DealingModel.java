package com.galtaren.model.dealing;

import com.galtaren.persistence.Namespace;

/**
 * Base class of the documents kept in the spaces. Documents are written and read as JSON through
 * their fields; getters are not used for that.
 */
public abstract class DealingModel {
    /**
     * Documents are written from field names, so renaming any field, _id included, changes the
     * JSON key and stops older documents from reading into it.
     */
    private String _id;
    private long versionId;
    private Namespace namespace;
    private String virtualServer;
    private String correlationId;
    /**
     * warmUpObject, createdTime and modifiedTime have no setters here; they get their values
     * through the fields.
     */
    private boolean warmUpObject;
    private long createdTime;
    private long modifiedTime;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /** Short name of the namespace, null without a namespace. */
    public String getNamespaceName() {
        // Null-safe, so toString also works on documents without a namespace.
        return namespace == null ? null : namespace.getShortName();
    }

    public String getVirtualServer() {
        return virtualServer;
    }

    public void setVirtualServer(String virtualServer) {
        this.virtualServer = virtualServer;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public boolean isWarmUpObject() {
        return warmUpObject;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    /** Kind, id, version and namespace, for the log. */
    public String toString() {
        // Only identity fields are printed, so the log line stays short whatever the subclass
        // holds.
        return getClass().getSimpleName() + "[_id=" + _id + ", versionId=" + versionId + ", namespace=" + getNamespaceName() + "]";
    }
}
