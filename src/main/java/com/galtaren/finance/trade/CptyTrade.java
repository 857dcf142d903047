/*
 * Holds one counterparty's copy of a trade's parties, status and cover links, keyed by a
 * one-character reference that FXSingleLegC.getCptyTrade matches against. Fields are set one by
 * one, and only the reference and the namespace can be read back. The link to the owning trade is
 * transient, so after Java deserialization it is null until setTrade runs again.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.IdcDate;
import com.galtaren.user.User;

/**
 * The view of a trade from one counterparty (A taker, B maker, C taker PB, D maker PB), stored
 * with its trade.
 */
public class CptyTrade {

    /**
     * Compared with == in getCptyTrade, so case matters; the default char value 0 matches no
     * letter until set.
     */
    private char owningCptyRef;
    /** back reference to the owning trade, set by the trade transformer */
    private transient Trade trade;
    private IdcDate tradeDate;
    private Namespace namespace;
    private LegalEntity legalEntity;
    private User user;
    private TradingParty tradingParty;
    private User tradingPartyUser;
    /**
     * A single char, 0 until set; no set of allowed values is checked here.
     */
    private char status;
    /**
     * Per-counterparty cover links, held apart from those on the trade record; setting one side
     * does not update the other.
     */
    private String coveredTradeTxId;
    private String coverTradeTxIds;
    /**
     * taker and netPositionCreated are both false until their setters run.
     */
    private boolean taker;
    private boolean netPositionCreated;

    public char getOwningCptyRef() {
        return owningCptyRef;
    }

    public void setOwningCptyRef(char owningCptyRef) {
        this.owningCptyRef = owningCptyRef;
    }

    public void setTrade(Trade trade) {
        this.trade = trade;
    }

    public void setTradeDate(IdcDate tradeDate) {
        this.tradeDate = tradeDate;
    }

    public Namespace getNamespace() {
        return namespace;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setTradingParty(TradingParty tradingParty) {
        this.tradingParty = tradingParty;
    }

    public void setTradingPartyUser(User tradingPartyUser) {
        this.tradingPartyUser = tradingPartyUser;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public void setCoveredTradeTxId(String coveredTradeTxId) {
        this.coveredTradeTxId = coveredTradeTxId;
    }

    public void setCoverTradeTxIds(String coverTradeTxIds) {
        this.coverTradeTxIds = coverTradeTxIds;
    }

    public void setTaker(boolean taker) {
        this.taker = taker;
    }

    public void setNetPositionCreated(boolean netPositionCreated) {
        this.netPositionCreated = netPositionCreated;
    }
}
