/*
 * Adds no fields to DealingModel; it holds the order Type enum and RequestLeg, the leg structure
 * SingleLegOrder keeps in a list. Every RequestLeg field has only a getter, so legs are read, not
 * built, through this class.
 */
package com.galtaren.model.dealing;

/** An order request; {@link SingleLegOrder} is the kind the servers write. */
public class OrderRequest extends DealingModel {
    public enum Type {
        LIMIT, MARKET, STOP, STOPLIMIT
    }

    /** One leg of an order: amount in the dealt currency and rates. */
    public static class RequestLeg {
        public enum BuySellMode {
            BUY, SELL, TWO_WAY
        }

        /**
         * Reads null when never filled.
         */
        private BuySellMode buySellMode;
        private double amount;
        private double spotRate;
        private String tenor;
        private double minFillAmount;
        /**
         * filledAmount and averageRate are what SingleLegOrder reports as the order's filled
         * amount and average fill rate, taken from its first leg only.
         */
        private double filledAmount;
        private double averageRate;
        private double vwapPrice;
        private double priceImprovement;

        public BuySellMode getBuySellMode() {
            return buySellMode;
        }

        public double getAmount() {
            return amount;
        }

        public double getSpotRate() {
            return spotRate;
        }

        public String getTenor() {
            return tenor;
        }

        public double getMinFillAmount() {
            return minFillAmount;
        }

        public double getFilledAmount() {
            return filledAmount;
        }

        public double getAverageRate() {
            return averageRate;
        }

        public double getVwapPrice() {
            return vwapPrice;
        }

        public double getPriceImprovement() {
            return priceImprovement;
        }
    }
}
