/*
 * Declares the deal operations that trade notifications drive: creating, verifying, cancelling,
 * netting and rejecting a Deal from a SingleLegTrade, plus helpers that copy and adjust an
 * FXSingleLegDeal for the maker side. The lifecycle methods take an event name string, like the
 * order facade's calls.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.model.dealing.SingleLegTrade;

public interface SpacesDealFacade {

    public Deal dealCreate(SingleLegTrade resultantTrade, String eventName);

    public Deal dealVerified(SingleLegTrade trade, Deal deal, String eventName);

    public void dealCancelled(SingleLegTrade cancellTrade, Deal fxSingleLegDeal, String eventName);

    public FXSingleLegDeal cloneDeal(FXSingleLegDeal makerDeal);

    public FXSingleLegDeal createMakerDeal(Deal currentTradeLegDeal, SingleLegTrade currentTrade);

    public void flipMakerAttributes(FXSingleLegDeal makerDeal);

    public void setMakerCpty(Deal clonedMakerDeal, SingleLegTrade currentTrade);

    public void dealNetted(SingleLegTrade trade, Deal newNetDeal, String eventName);

    /**
     * Unlike dealNetted, which returns nothing, dealNet returns a Deal.
     */
    public Deal dealNet(SingleLegTrade trade, Deal upDatedDeal, String eventName);

    public void dealRejected(SingleLegTrade trade, Deal upDatedDeal, String eventName);
}
