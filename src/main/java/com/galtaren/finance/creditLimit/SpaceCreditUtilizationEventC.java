package com.galtaren.finance.creditLimit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.model.dealing.DealingModel;

/** Credit utilization event kept as a document of the CREDIT space; its GUID is the document id. */
public class SpaceCreditUtilizationEventC extends DealingModel implements CreditUtilizationEvent {
    private LegalEntity legalEntity;
    private TradingParty tradingParty;
    /** the reference data key, or an object with the objectID that the handler looks up */
    private CreditUtilizationC creditUtilization;

    /**
     * The GUID is the document id, so changing one changes the other.
     */
    public String getGUID() {
        return get_id();
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public TradingParty getTradingParty() {
        return tradingParty;
    }

    /**
     * Returned as stored, which may be a key-only object that callers resolve by objectID.
     */
    public CreditUtilization getCreditUtilization() {
        return creditUtilization;
    }
}
