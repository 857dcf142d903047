/*
 * Holds the terms of one trade leg: direction, dealt and settled amounts, their USD and accepted
 * counterparts, spot rate, forward points and value date. It can also carry a nested record of the
 * cover rate and provider spreads. Every member is a plain getter with no derived values.
 * SingleLegTrade reads the dealt amount, settled amount and spot rate of the first leg through
 * these getters.
 */
package com.galtaren.model.dealing;

/** Terms of one leg of a trade. Amounts: dealt in the dealt currency, settled in the other one. */
public class TradeLeg {
    /** Cover rate and spreads of a leg that a provider covered. */
    public static class CoverRateDescriptor {
        /**
         * Cover and execution rates come first, then the spreads. The min and max spread values
         * each have their own enabled flag, so check the flag before using the limit.
         */
        private double coverRate;
        private double coverExecutionRate;
        private double ppSpotSpread;
        private double pmSpotSpread;
        private double pmPreTradeSpread;
        private double pmPostTradeSpread;
        private boolean minSpreadEnabled;
        private double pmMinSpread;
        private boolean maxSpreadEnabled;
        private double pmMaxSpread;

        public double getCoverRate() {
            return coverRate;
        }

        public double getCoverExecutionRate() {
            return coverExecutionRate;
        }

        public double getPPSpotSpread() {
            return ppSpotSpread;
        }

        public double getPMSpotSpread() {
            return pmSpotSpread;
        }

        public double getPMPreTradeSpread() {
            return pmPreTradeSpread;
        }

        public double getPMPostTradeSpread() {
            return pmPostTradeSpread;
        }

        public boolean isMinSpreadEnabled() {
            return minSpreadEnabled;
        }

        public double getPMMinSpread() {
            return pmMinSpread;
        }

        public boolean isMaxSpreadEnabled() {
            return maxSpreadEnabled;
        }

        public double getPMMaxSpread() {
            return pmMaxSpread;
        }
    }

    /**
     * The leg's direction relative to the base currency of the pair.
     */
    private boolean buyingBaseCurrency;
    private double dealtAmount;
    private double settledAmount;
    private double settledAmountInUSD;
    /**
     * Accepted amounts are fields separate from the dealt and settled amounts, and nothing here
     * relates or checks them against each other.
     */
    private double acceptedDealtCurrencyAmount;
    private double acceptedSettledCurrencyAmount;
    private double spotRate;
    /**
     * Kept apart from the spot rate; getSpotRate does not include these points.
     */
    private double forwardPoints;
    /** Value date, milliseconds since the epoch. */
    private long valueDate;
    /**
     * Null unless set, because no default descriptor is created.
     */
    private CoverRateDescriptor coverRateDescriptor;

    public boolean isBuyingBaseCurrency() {
        return buyingBaseCurrency;
    }

    public double getDealtAmount() {
        return dealtAmount;
    }

    public double getSettledAmount() {
        return settledAmount;
    }

    public double getSettledAmountInUSD() {
        return settledAmountInUSD;
    }

    public double getAcceptedDealtCurrencyAmount() {
        return acceptedDealtCurrencyAmount;
    }

    public double getAcceptedSettledCurrencyAmount() {
        return acceptedSettledCurrencyAmount;
    }

    public double getSpotRate() {
        return spotRate;
    }

    public double getForwardPoints() {
        return forwardPoints;
    }

    public long getValueDate() {
        return valueDate;
    }

    public CoverRateDescriptor getCoverRateDescriptor() {
        return coverRateDescriptor;
    }
}
