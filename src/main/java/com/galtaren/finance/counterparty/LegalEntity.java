package com.galtaren.finance.counterparty;

import com.galtaren.user.Organization;

/**
 * A counterparty in its own organization; trading parties point back to it through
 * getLegalEntity().
 */
public interface LegalEntity extends Counterparty {

    /**
     * The trading party that stands for this legal entity in the given organization, or null.
     */
    TradingParty getTradingParty(Organization org);
}
