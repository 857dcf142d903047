package com.galtaren.management;

/**
 * A monitor notification; only its user data is sent.
 */
public class Notification {

    /**
     * Null until set; sending it then gives the text "null".
     */
    private Object userData;

    /**
     * Type, source and sequence number are not kept: nothing reads them.
     */
    public Notification(String type, Object source, long sequenceNumber) {
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
