package com.galtaren.finance.counterparty;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.Namespace;
import com.galtaren.user.Organization;

/**
 * A legal entity or a trading party.
 */
public interface Counterparty extends Entity {

    Organization getOrganization();

    /**
     * CounterpartyC falls back to the organization's namespace when its own is unset.
     */
    Namespace getNamespace();

    ExternalSystemId getExternalSystemId(String name);

    /** 1 on the taker or 2 on the maker swaps taker and maker in an STP download; 0: as traded. */
    int getSTPDownloadPerspective();
}
