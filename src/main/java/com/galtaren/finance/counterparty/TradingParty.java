package com.galtaren.finance.counterparty;

import com.galtaren.user.Organization;

/**
 * A legal entity of another organization as seen in the owning organization (getOrganization()).
 */
public interface TradingParty extends Counterparty {

    LegalEntity getLegalEntity();

    /**
     * The legal entity's organization, not the owning one returned by getOrganization().
     */
    Organization getLegalEntityOrganization();

    /** 0: not set, 1: STP disabled, 2: STP enabled. */
    int getSTPEnabled();

    boolean isPrimeBrokerSTPEnabled();

    /** The STP download format set on the trading party, or null. */
    String getSTPDownloadFormat();
}
