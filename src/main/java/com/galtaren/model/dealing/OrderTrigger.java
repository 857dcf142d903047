/*
 * Holds a stop trigger as read-only values: the price type, current and original trigger rates, a
 * triggered-by rate and a points value; rates read 0 and the type null when not filled.
 */
package com.galtaren.model.dealing;

/** Stop trigger of an order. */
public class OrderTrigger {
    public enum Type {
        BID, OFFER, MID
    }

    private Type triggerType;
    private double triggerRate;
    private double originalTriggerRate;
    private double triggeredByRate;
    private double triggerPoints;

    public Type getTriggerType() {
        return triggerType;
    }

    public double getTriggerRate() {
        return triggerRate;
    }

    public double getOriginalTriggerRate() {
        return originalTriggerRate;
    }

    public double getTriggeredByRate() {
        return triggeredByRate;
    }

    public double getTriggerPoints() {
        return triggerPoints;
    }
}
