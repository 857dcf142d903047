/*
 * Declares an organization entity: its namespace, contacts, default dealing legal entity and
 * broker organization, external system ids looked up by name, and users. It also has role flags
 * for broker, ECN and external provider, download switches for spot, outright, swap and NDF, and a
 * check for sameness with another organization.
 */
package com.galtaren.user;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;

import java.util.Collection;
import java.util.List;

public interface Organization extends Entity {

    Namespace getNamespace();

    Collection<Contact> getContacts();

    LegalEntity getDefaultDealingEntity();

    Organization getBrokerOrganization();

    ExternalSystemId getExternalSystemId(String name);

    /** The users of this organization. */
    List<User> getUsers();

    boolean isBroker();

    boolean isECN();

    boolean isExternalProvider();

    boolean isDownloadEnabledForSpot();

    boolean isDownloadEnabledForOutright();

    boolean isDownloadEnabledForSwap();

    boolean isDownloadEnabledForNDF();

    boolean isSameAs(Organization org);
}
