package com.galtaren.model.dealing;

import com.galtaren.model.AccountID;

import java.util.List;

/** A match of an order against a quote; {@link SingleLegOrderMatch} is the single leg kind. */
public class MatchEvent {
    /** Terms of one matched leg. */
    public static class MatchEventLeg {
        private String tenor;
        /**
         * Doubles, so they are 0 until set.
         */
        private double finalAcceptanceAmount;
        private double finalAcceptanceSpotRate;

        public String getTenor() {
            return tenor;
        }

        public double getFinalAcceptanceAmount() {
            return finalAcceptanceAmount;
        }

        public double getFinalAcceptanceSpotRate() {
            return finalAcceptanceSpotRate;
        }
    }

    /**
     * Returned as is, not copied. Null until filled.
     */
    private List<AccountID> accountIds;

    public List<AccountID> getAccountIds() {
        return accountIds;
    }
}
