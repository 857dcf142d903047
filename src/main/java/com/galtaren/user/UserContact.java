/*
 * Holds an email address with a getter and no setter.
 */
package com.galtaren.user;

public class UserContact {
    private String emailAddress;

    public String getEmailAddress() {
        return emailAddress;
    }
}
