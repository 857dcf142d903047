/*
 * Pairs two quote descriptors of a match, each a read-only tree: the quote's kind, its org and
 * masked names, stream id, event times and details of the following quote. Any object in the tree
 * can be null, so a reader checks at each step, e.g. getMatchedQuote() and then
 * getQuoteEventTimes() before reading a time.
 */
package com.galtaren.model.dealing;

/** The quotes of a match: the one matched and the one the trade request was made on. */
public class MatchEventPQ {
    /** A provider quote. */
    public static class QuoteDescriptor {
        public enum Type {
            MULTI_QUOTE, MULTI_TIER, ORDER
        }

        /** Times (milliseconds since the epoch, 0 when not recorded) of the quote. */
        public static class QuoteEventTimes {
            /**
             * A latency is the difference of two stamps and means something only when both are
             * non-zero: rateReceivedByAdapter 1000 and rateSentByAdapter 1004 give 4 ms, while a
             * missing 0 stamp would yield a large positive or negative number.
             */
            private long rateEffective;
            private long rateReceivedByAdapter;
            private long rateSentByAdapter;
            private long rateReceivedByIS;
            private long quoteCreated;
            private long rateSentByIS;

            public long getRateEffective() {
                return rateEffective;
            }

            public long getRateReceivedByAdapter() {
                return rateReceivedByAdapter;
            }

            public long getRateSentByAdapter() {
                return rateSentByAdapter;
            }

            public long getRateReceivedByIS() {
                return rateReceivedByIS;
            }

            public long getQuoteCreated() {
                return quoteCreated;
            }

            public long getRateSentByIS() {
                return rateSentByIS;
            }
        }

        /** The quote that followed this one. */
        public static class NextQuoteDetails {
            /**
             * Both fields are plain Strings; no set of allowed values is fixed in this class.
             */
            private String comparedToPrev;
            private String receivedEvent;

            public String getComparedToPrev() {
                return comparedToPrev;
            }

            public String getReceivedEvent() {
                return receivedEvent;
            }
        }

        private Type type;
        private String orgName;
        private String maskedName;
        private String streamId;
        private QuoteEventTimes quoteEventTimes;
        private NextQuoteDetails nextQuoteDetails;

        public Type getType() {
            return type;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getMaskedName() {
            return maskedName;
        }

        public String getStreamId() {
            return streamId;
        }

        public QuoteEventTimes getQuoteEventTimes() {
            return quoteEventTimes;
        }

        public NextQuoteDetails getNextQuoteDetails() {
            return nextQuoteDetails;
        }
    }

    /**
     * The two descriptors are separate fields; nothing here requires them to differ or to match.
     */
    private QuoteDescriptor matchedQuote;
    private QuoteDescriptor quoteForTradeRequest;

    public QuoteDescriptor getMatchedQuote() {
        return matchedQuote;
    }

    public QuoteDescriptor getQuoteForTradeRequest() {
        return quoteForTradeRequest;
    }
}
