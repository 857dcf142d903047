/*
 * Abstract base of counterparties that holds the owning organization and the STP download
 * perspective. Its namespace falls back to the organization's namespace when the entity has none
 * of its own.
 */
package com.galtaren.finance.counterparty;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.Namespace;
import com.galtaren.user.Organization;

public abstract class CounterpartyC extends EntityC implements Counterparty {
    private Organization organization;
    private int stpDownloadPerspective;

    public Organization getOrganization() {
        return organization;
    }

    /**
     * The counterparty's own namespace, else its organization's.
     */
    public Namespace getNamespace() {
        // If both the own namespace and organization are null, this throws NullPointerException.
        return super.getNamespace() != null ? super.getNamespace() : organization.getNamespace();
    }

    public int getSTPDownloadPerspective() {
        return stpDownloadPerspective;
    }
}
