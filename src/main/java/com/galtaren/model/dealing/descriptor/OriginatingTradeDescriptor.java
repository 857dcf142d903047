/*
 * Records the trade this one originates from through a model reference, with a dealt amount, legal
 * entity and user stored next to it. That amount is held here and is not read from the referenced
 * trade's legs.
 */
package com.galtaren.model.dealing.descriptor;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.user.User;

/** The trade a trade originates from. */
public class OriginatingTradeDescriptor {
    private DealingModelRef<SingleLegTrade> tradeRef;
    private double dealtAmount;
    private LegalEntity legalEntity;
    private User user;

    public DealingModelRef<SingleLegTrade> getTradeRef() {
        return tradeRef;
    }

    public double getDealtAmount() {
        return dealtAmount;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public User getUser() {
        return user;
    }
}
