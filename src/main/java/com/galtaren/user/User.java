/*
 * Declares a user entity: its organization, contact, display preference and named properties, a
 * permission check, and four email switches for trading and ESP events.
 */
package com.galtaren.user;

import com.galtaren.persistence.Entity;

public interface User extends Entity {

    Organization getOrganization();

    UserContact getContact();

    DisplayPreference getDisplayPreference();

    Object getProperty(String name);

    boolean hasPermission(String permission);

    boolean isTradingEmailEnabled();

    boolean isEspVerificationEmailEnabled();

    boolean isEspRejectionEmailEnabled();

    boolean isEspTradeRequestEmailEnabled();
}
