package com.galtaren.user;

/**
 * A contact of an organization (e.g. TradingSupport).
 */
public class Contact {
    /**
     * This class has getters only; nothing in it sets the fields.
     */
    private String shortName;
    private String emailAddress;

    public String getShortName() {
        return shortName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
