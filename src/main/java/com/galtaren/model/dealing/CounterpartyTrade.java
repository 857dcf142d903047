/*
 * Holds one party's record of a trade as plain fields with getters and setters and no logic of its
 * own. The trade is not held directly but through tradeRef, whose object is filled in only once
 * resolved, so getTradeRef().getObject() can be null while the uid is set. Id, version, namespace
 * and times come from DealingModel.
 */
package com.galtaren.model.dealing;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.User;

/**
 * One party's view of a trade (document of the CPTYTRD space, in that party's namespace). Type A is
 * the taker, B the maker, C and D their prime brokers.
 */
public class CounterpartyTrade extends DealingModel {
    public enum CounterpartyType {
        A, B, C, D
    }

    public enum View {
        TAKER, MAKER
    }

    private DealingModelRef<Trade> tradeRef;
    /**
     * Set independently of view; nothing here derives one from the other, so a caller sets both.
     */
    private CounterpartyType counterpartyType;
    private View view;
    /**
     * A one-character code; when never set it reads as the char value 0.
     */
    private char status;
    /** Trade date, milliseconds since the epoch. */
    private long tradeDate;
    /**
     * legalEntity and user, and tradingParty with tradingPartyUser, are four separate fields, each
     * set on its own; no check here ties a user to its entity or party.
     */
    private LegalEntity legalEntity;
    private User user;
    private TradingParty tradingParty;
    private User tradingPartyUser;

    public DealingModelRef<Trade> getTradeRef() {
        return tradeRef;
    }

    public void setTradeRef(DealingModelRef<Trade> tradeRef) {
        this.tradeRef = tradeRef;
    }

    public CounterpartyType getCounterpartyType() {
        return counterpartyType;
    }

    public void setCounterpartyType(CounterpartyType counterpartyType) {
        this.counterpartyType = counterpartyType;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public char getStatus() {
        return status;
    }

    public void setStatus(char status) {
        this.status = status;
    }

    public long getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(long tradeDate) {
        this.tradeDate = tradeDate;
    }

    public LegalEntity getLegalEntity() {
        return legalEntity;
    }

    public void setLegalEntity(LegalEntity legalEntity) {
        this.legalEntity = legalEntity;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public TradingParty getTradingParty() {
        return tradingParty;
    }

    public void setTradingParty(TradingParty tradingParty) {
        this.tradingParty = tradingParty;
    }

    public User getTradingPartyUser() {
        return tradingPartyUser;
    }

    public void setTradingPartyUser(User tradingPartyUser) {
        this.tradingPartyUser = tradingPartyUser;
    }
}
