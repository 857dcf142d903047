/*
 * Holds execution settings as read-only fields in groups: a time window, slice timing and sizing,
 * the action on expiry, and a peg offset with its stepping. Nothing here checks the settings
 * against one another, and each reads 0, false or null when not filled.
 */
package com.galtaren.model.dealing;

/** Execution strategy of an order (time slicing, pegging). Intervals and times in milliseconds. */
public class OrderStrategy {
    public enum ActionOnExpirationType {
        FILL_AT_MARKET, CANCEL
    }

    public enum PegOffsetType {
        PRIMARY, MARKET, MID, TRANSITION
    }

    private String strategyName;
    private long orderExecutionStartTime;
    private long orderExecutionEndTime;
    /**
     * sliceInterval 60000 is one minute; minSliceInterval is a separate value in the same unit,
     * and randomizeSliceInterval is only a flag stored beside them.
     */
    private long sliceInterval;
    private boolean randomizeSliceInterval;
    private long minSliceInterval;
    /**
     * Sizes and sliceTOBPercent are doubles; their scale is not fixed by this class.
     */
    private double sliceSize;
    private double sliceRegularSize;
    private boolean randomizeSliceSize;
    private double sliceTOBPercent;
    private boolean sliceFOK;
    /**
     * Null when not filled, which is neither of the two enum choices.
     */
    private ActionOnExpirationType actionOnExpiration;
    private PegOffsetType pegOffsetType;
    private double pegOffsetValue;
    private double pegOffsetIncrement;
    /**
     * In milliseconds like the other intervals, so 5000 means five seconds.
     */
    private long pegOffsetIncrementInterval;
    private boolean randomizePegOffsetInterval;

    public String getStrategyName() {
        return strategyName;
    }

    public long getOrderExecutionStartTime() {
        return orderExecutionStartTime;
    }

    public long getOrderExecutionEndTime() {
        return orderExecutionEndTime;
    }

    public long getSliceInterval() {
        return sliceInterval;
    }

    public boolean isRandomizeSliceInterval() {
        return randomizeSliceInterval;
    }

    public long getMinSliceInterval() {
        return minSliceInterval;
    }

    public double getSliceSize() {
        return sliceSize;
    }

    public double getSliceRegularSize() {
        return sliceRegularSize;
    }

    public boolean isRandomizeSliceSize() {
        return randomizeSliceSize;
    }

    public double getSliceTOBPercent() {
        return sliceTOBPercent;
    }

    public boolean isSliceFOK() {
        return sliceFOK;
    }

    public ActionOnExpirationType getActionOnExpiration() {
        return actionOnExpiration;
    }

    public PegOffsetType getPegOffsetType() {
        return pegOffsetType;
    }

    public double getPegOffsetValue() {
        return pegOffsetValue;
    }

    public double getPegOffsetIncrement() {
        return pegOffsetIncrement;
    }

    public long getPegOffsetIncrementInterval() {
        return pegOffsetIncrementInterval;
    }

    public boolean isRandomizePegOffsetInterval() {
        return randomizePegOffsetInterval;
    }
}
