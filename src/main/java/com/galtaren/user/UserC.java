/*
 * Backs User with plain fields read by getters. getNamespace falls back to the organization's
 * namespace when the user has none of its own. Properties are looked up in a map and permissions
 * in a set.
 */
package com.galtaren.user;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.Namespace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UserC extends EntityC implements User {
    private Organization organization;
    private UserContact contact;
    private DisplayPreferenceC displayPreference;
    /**
     * getProperty returns null both for an absent name and for a name mapped to null.
     */
    private Map<String, Object> properties = new HashMap<String, Object>();
    /**
     * hasPermission is an exact, case-sensitive string match.
     */
    private Set<String> permissions = new HashSet<String>();
    private boolean tradingEmailEnabled;
    private boolean espVerificationEmailEnabled;
    private boolean espRejectionEmailEnabled;
    private boolean espTradeRequestEmailEnabled;

    public Organization getOrganization() {
        return organization;
    }

    /**
     * The user's own namespace, else its organization's.
     */
    public Namespace getNamespace() {
        // The organization must be non-null whenever the user's own namespace is null, or this
        // throws NullPointerException.
        return super.getNamespace() != null ? super.getNamespace() : organization.getNamespace();
    }

    public UserContact getContact() {
        return contact;
    }

    public DisplayPreference getDisplayPreference() {
        return displayPreference;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isTradingEmailEnabled() {
        return tradingEmailEnabled;
    }

    public boolean isEspVerificationEmailEnabled() {
        return espVerificationEmailEnabled;
    }

    public boolean isEspRejectionEmailEnabled() {
        return espRejectionEmailEnabled;
    }

    public boolean isEspTradeRequestEmailEnabled() {
        return espTradeRequestEmailEnabled;
    }
}
