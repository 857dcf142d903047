/*
 * Groups optional execution settings of an order. Every field has only a getter, so nothing in
 * this class sets them and each reads null until filled; SingleLegOrder reaches them through
 * null-safe delegating getters.
 */
package com.galtaren.model.dealing;

/** How an order is to be executed. */
public class ExecutionInstructions {
    public enum SecondaryPricePriority {
        SPP, SPS, SPT
    }

    public static class CoverExecutionDescriptor {
        /**
         * A free String; no set of values is fixed here.
         */
        private String coverExecutionMethod;

        public String getCoverExecutionMethod() {
            return coverExecutionMethod;
        }
    }

    private SecondaryPricePriority secondaryPricePriority;
    private CoverExecutionDescriptor coverExecutionDescriptor;
    private OrderStrategy orderStrategy;

    public SecondaryPricePriority getSecondaryPricePriority() {
        return secondaryPricePriority;
    }

    public CoverExecutionDescriptor getCoverExecutionDescriptor() {
        return coverExecutionDescriptor;
    }

    public OrderStrategy getOrderStrategy() {
        return orderStrategy;
    }
}
