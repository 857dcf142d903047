package com.galtaren.management;

/**
 * A monitor notification: its type, the object it is about, a sequence number and the user data sent.
 */
public class Notification {

    private final String type;

    private final Object source;

    private final long sequenceNumber;

    private Object userData;

    public Notification(String type, Object source, long sequenceNumber) {
        this.type = type;
        this.source = source;
        this.sequenceNumber = sequenceNumber;
    }

    public String getType() {
        return type;
    }

    public Object getSource() {
        return source;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
