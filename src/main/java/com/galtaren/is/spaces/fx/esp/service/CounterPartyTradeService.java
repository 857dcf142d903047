package com.galtaren.is.spaces.fx.esp.service;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.is.spaces.fx.persistence.DealingModelTradeHelper;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.Trade;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates and updates the counterparty trades of a trade (documents of the CPTYTRD space): A for
 * the taker legal entity's organization, B for the maker's (the trading party's legal entity), C
 * and D for the taker and maker prime brokers where the trade names them. The taker side (A, C)
 * has the TAKER view and the maker as trading party; the maker side (B, D) the MAKER view and the
 * taker as trading party, each trading party as the organization of the counterparty trade sees it.
 */
public class CounterPartyTradeService {
    /**
     * Also the space ISSpacesPersistenceService writes counterparty trades to.
     */
    public static final String SPACE = "CPTYTRD";

    /**
     * New counterparty trades of the trade (id: trade id, '-', type), not yet stored.
     */
    public List<CounterpartyTrade> createCounterPartyTrades(SingleLegTrade trade) {
        // The trade's trading party must not be null: the maker is its legal entity.
        LegalEntity taker = trade.getLegalEntity();
        LegalEntity maker = trade.getTradingParty().getLegalEntity();
        List<CounterpartyTrade> cptyTrades = new ArrayList<CounterpartyTrade>();
        // A and B are always made. The prime broker trades C and D carry no user of their own.
        cptyTrades.add(create(trade, CounterpartyTrade.CounterpartyType.A, taker, trade.getUser(), maker, trade.getMakerUser()));
        cptyTrades.add(create(trade, CounterpartyTrade.CounterpartyType.B, maker, trade.getMakerUser(), taker, trade.getUser()));
        if (trade.getTakerPrimeBrokerTradingParty() != null) {
            cptyTrades.add(create(trade, CounterpartyTrade.CounterpartyType.C,
                    trade.getTakerPrimeBrokerTradingParty().getLegalEntity(), null, maker, trade.getMakerUser()));
        }
        if (trade.getMakerPrimeBrokerTradingParty() != null) {
            cptyTrades.add(create(trade, CounterpartyTrade.CounterpartyType.D,
                    trade.getMakerPrimeBrokerTradingParty().getLegalEntity(), null, taker, trade.getUser()));
        }
        return cptyTrades;
    }

    /**
     * The trade's counterparty trades found in the spaces, each carrying the trade's status and
     * correlation id with its version raised by one; not yet stored.
     */
    public List<CounterpartyTrade> updateCounterpartyTradesOnStateChange(SingleLegTrade trade) {
        List<CounterpartyTrade> updated = new ArrayList<CounterpartyTrade>();
        // The new trades are built only to get the namespace and view to look up. Stored trades
        // that are not found are left out of the result.
        for (CounterpartyTrade created : createCounterPartyTrades(trade)) {
            CounterpartyTrade cptyTrade = DealingModelTradeHelper.getCachedCounterpartyTrade(PersistenceServiceFactory.getTradingMetaspaceName(),
                    SPACE, created.getNamespaceName(), trade.get_id(), created.getView().name());
            if (cptyTrade != null) {
                cptyTrade.setStatus(trade.getStatus());
                cptyTrade.setCorrelationId(trade.getCorrelationId());
                // The raised version is the version ISSpacesPersistenceService writes with.
                cptyTrade.setVersionId(cptyTrade.getVersionId() + 1);
                // The lookup only returns counterparty trades with a trade reference, so it is not
                // null here.
                cptyTrade.getTradeRef().setObject(trade);
                updated.add(cptyTrade);
            }
        }
        return updated;
    }

    private static CounterpartyTrade create(SingleLegTrade trade, CounterpartyTrade.CounterpartyType type, LegalEntity owner,
                                            User user, LegalEntity other, User otherUser) {
        DealingModelRef<Trade> tradeRef = new DealingModelRef<Trade>();
        tradeRef.setUid(trade.get_id());
        tradeRef.setNamespace(trade.getNamespaceName());
        tradeRef.setSpace("TRADE");
        tradeRef.setObject(trade);
        CounterpartyTrade cptyTrade = new CounterpartyTrade();
        // For example, trade "T1" gives "T1-A" and "T1-B", plus "T1-C" and "T1-D" when prime
        // brokers are named.
        cptyTrade.set_id(trade.get_id() + "-" + type.name());
        // New counterparty trades always start at version 1.
        cptyTrade.setVersionId(1);
        // The document lives in the namespace of the owner's organization.
        cptyTrade.setNamespace(owner.getOrganization().getNamespace());
        cptyTrade.setVirtualServer(trade.getVirtualServer());
        cptyTrade.setCorrelationId(trade.getCorrelationId());
        cptyTrade.setTradeRef(tradeRef);
        cptyTrade.setCounterpartyType(type);
        boolean takerSide = type == CounterpartyTrade.CounterpartyType.A || type == CounterpartyTrade.CounterpartyType.C;
        cptyTrade.setView(takerSide ? CounterpartyTrade.View.TAKER : CounterpartyTrade.View.MAKER);
        cptyTrade.setStatus(trade.getStatus());
        cptyTrade.setTradeDate(trade.getTradeDate());
        cptyTrade.setLegalEntity(owner);
        cptyTrade.setUser(user);
        // The other side's trading party as seen by the owner's organization.
        cptyTrade.setTradingParty(other.getTradingParty(owner.getOrganization()));
        cptyTrade.setTradingPartyUser(otherUser);
        return cptyTrade;
    }
}
