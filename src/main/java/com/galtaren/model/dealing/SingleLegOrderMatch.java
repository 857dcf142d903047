/*
 * Read-only holder for the match of a single-leg order: its leg, price quotes, event times, rate
 * basis, market snapshot, and flags for historic, netting and prime broker handling. Each getter
 * returns its field as is, except getQuoteForTradeRequest, which reads through the quote part.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.fx.FXRateBasis;

/** The match of a single leg order; held by the trade it produced. */
public class SingleLegOrderMatch extends MatchEvent {
    private MatchEventLeg matchEventLeg;
    private MatchEventPQ matchEventPQ;
    private MatchEventTimes matchEventTimes;
    private FXRateBasis fxRateBasis;
    private String marketSnapshot;
    private boolean historicMatch;
    private boolean nettingRequired;
    private boolean primeBrokerCoverEnabled;
    private boolean primeBrokerInitiated;

    public MatchEventLeg getMatchEventLeg() {
        return matchEventLeg;
    }

    public MatchEventPQ getMatchEventPQ() {
        return matchEventPQ;
    }

    /** The quote the trade request was made on, null without quotes. */
    public MatchEventPQ.QuoteDescriptor getQuoteForTradeRequest() {
        // Checks for a match with no quote part, so callers get null instead of a
        // NullPointerException.
        return matchEventPQ == null ? null : matchEventPQ.getQuoteForTradeRequest();
    }

    public MatchEventTimes getMatchEventTimes() {
        return matchEventTimes;
    }

    public FXRateBasis getFxRateBasis() {
        return fxRateBasis;
    }

    public String getMarketSnapshot() {
        return marketSnapshot;
    }

    public boolean isHistoricMatch() {
        return historicMatch;
    }

    public boolean isNettingRequired() {
        return nettingRequired;
    }

    public boolean isPrimeBrokerCoverEnabled() {
        return primeBrokerCoverEnabled;
    }

    public boolean isPrimeBrokerInitiated() {
        return primeBrokerInitiated;
    }
}
