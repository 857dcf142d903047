package com.galtaren.model.dealing;

/** Link of an order to another order (e.g. one cancels other). */
public class OrderContingency {
    public enum Type {
        OCO, OTO, OUO, AUTOCOVER
    }

    private Type type;
    /**
     * A plain id string, not a DealingModelRef, so the linked order is not resolved through it.
     */
    private String linkId;

    public Type getType() {
        return type;
    }

    public String getLinkId() {
        return linkId;
    }
}
