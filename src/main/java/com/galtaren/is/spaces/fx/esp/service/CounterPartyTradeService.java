package com.galtaren.is.spaces.fx.esp.service;

import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.SingleLegTrade;

import java.util.List;

/**
 * Creates and updates the counterparty trades of a trade.
 */
public class CounterPartyTradeService {

    public List<CounterpartyTrade> createCounterPartyTrades(SingleLegTrade trade) {
        throw new UnsupportedOperationException("STP: not yet");
    }

    public List<CounterpartyTrade> updateCounterpartyTradesOnStateChange(SingleLegTrade trade) {
        throw new UnsupportedOperationException("STP: not yet");
    }
}
