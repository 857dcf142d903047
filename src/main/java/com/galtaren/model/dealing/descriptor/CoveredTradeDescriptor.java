/*
 * Links a cover trade back to the customer trade it covers through a model reference, and keeps
 * the customer's legal entity and user next to that reference.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.user.User;

/** The customer trade that a cover trade covers. */
public class CoveredTradeDescriptor {
    private DealingModelRef<SingleLegTrade> tradeRef;
    private LegalEntity legalEntity;
    private User user;

    public DealingModelRef<SingleLegTrade> getTradeRef() {
        return tradeRef;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public User getUser() {
        return user;
    }
}
