/*
 * Backs Organization with plain fields read by getters, and declares no setters. Users are not
 * stored here but found on demand in the reference data cache. Whether it is the same as another
 * organization is decided by object ID.
 */
package com.galtaren.user;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationC extends EntityC implements Organization {
    private List<Contact> contacts = new ArrayList<Contact>();
    private LegalEntity defaultDealingEntity;
    private Organization brokerOrganization;
    private boolean broker;
    private boolean ecn;
    private boolean externalProvider;
    private boolean downloadEnabledForSpot;
    private boolean downloadEnabledForOutright;
    private boolean downloadEnabledForSwap;
    private boolean downloadEnabledForNDF;

    public Collection<Contact> getContacts() {
        // Returns the internal list itself, so changes a caller makes alter this organization's
        // contacts.
        return contacts;
    }

    public LegalEntity getDefaultDealingEntity() {
        return defaultDealingEntity;
    }

    public Organization getBrokerOrganization() {
        return brokerOrganization;
    }

    public List<User> getUsers() {
        // Builds a fresh list on each call by scanning every cached User. A user matches only when
        // its organization is this very instance (==), so an equal copy held elsewhere would not
        // match.
        List<User> users = new ArrayList<User>();
        for (User user : ReferenceDataCacheC.getInstance().getEntities(User.class)) {
            if (user.getOrganization() == this) {
                users.add(user);
            }
        }
        return users;
    }

    public boolean isBroker() {
        return broker;
    }

    public boolean isECN() {
        return ecn;
    }

    public boolean isExternalProvider() {
        return externalProvider;
    }

    public boolean isDownloadEnabledForSpot() {
        return downloadEnabledForSpot;
    }

    public boolean isDownloadEnabledForOutright() {
        return downloadEnabledForOutright;
    }

    public boolean isDownloadEnabledForSwap() {
        return downloadEnabledForSwap;
    }

    public boolean isDownloadEnabledForNDF() {
        return downloadEnabledForNDF;
    }

    public boolean isSameAs(Organization org) {
        // A null argument gives false; otherwise the two object IDs are compared with ==.
        return org != null && org.getObjectID() == getObjectID();
    }
}
