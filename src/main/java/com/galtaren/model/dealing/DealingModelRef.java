package com.galtaren.model.dealing;

/**
 * Reference to another document: its uid and the namespace and space where it is kept. The
 * referenced object itself is not written; it is filled in once resolved.
 */
public class DealingModelRef<T> {
    private String uid;
    /**
     * A plain namespace name here, not a Namespace object as in DealingModel.
     */
    private String namespace;
    private String space;
    /**
     * Transient keeps the resolved object out of the written document. Without it, the referenced
     * document would be stored inside this one.
     */
    private transient T object;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
