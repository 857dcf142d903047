package com.galtaren.finance.dealing.fx;

/**
 * Creates the dealing objects of FX.
 */
public class FXDealingFactory {

    /**
     * Each factory method returns a new object on every call; nothing is cached or shared.
     */
    public static FXSingleLegOrderC newFXSingleLegOrder() {
        return new FXSingleLegOrderC();
    }

    public static FXSingleLegDeal newFXSingleLegDeal() {
        return new FXSingleLegDeal();
    }

    public static FXSingleLegDealRequest newFXSingleLegDealRequest() {
        return new FXSingleLegDealRequest();
    }

    public static FXDealLeg newFXDealLeg() {
        return new FXDealLeg();
    }

    public static FXLegDealingPrice newFXLegDealingPrice() {
        return new FXLegDealingPrice();
    }

    /**
     * A price element for a dealing price (dependent: it belongs to that price only).
     */
    public static FXDealingPriceElement newFXDealingPriceElementDependent() {
        // A new element per call, so no two calls hand out the same element.
        return new FXDealingPriceElement();
    }
}
