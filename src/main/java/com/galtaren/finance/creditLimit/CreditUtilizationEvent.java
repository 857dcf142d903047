package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.Namespace;

/** A use, release or update of a credit line between a credit provider and a counterparty. */
public interface CreditUtilizationEvent {
    /**
     * Unique id; the space event returns its document id.
     */
    String getGUID();

    /** Legal entity of the credit provider. */
    LegalEntity getLegalEntity();

    /** The counterparty that uses the credit. */
    TradingParty getTradingParty();

    Namespace getNamespace();

    /**
     * May hold only a key that the handler resolves, not a loaded entity.
     */
    CreditUtilization getCreditUtilization();
}
