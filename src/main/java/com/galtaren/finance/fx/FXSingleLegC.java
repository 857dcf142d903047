/*
 * Implements the single-leg FX trade record as a mutable entity whose setters store each argument
 * unchanged, with no checks and no derived values, so fields need not agree with each other. The
 * leg, the workflow state map and the counterparty trade list are created with the record and
 * never replaced in this class, so their getters do not return null here, and getCptyTrade finds
 * an entry of that list by its reference letter. Three transient fields live in memory only: the
 * current counterparty trade, the lazily built state facade and the netted trades; resetTransients
 * clears the first two.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.User;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The MIS record of a single leg FX trade, with its leg, its workflow state, its counterparty
 * trades and its quoted request. Written to SQL.
 */
public class FXSingleLegC extends EntityC implements FXSingleLeg {

    /**
     * Kept in insertion order and handed out as the same list by getCptyTrades, which is the only
     * way entries get in; duplicate reference letters are allowed, and getCptyTrade then returns
     * the first.
     */
    private List<CptyTrade> cptyTrades = new ArrayList<CptyTrade>();
    /** the counterparty trade currently looked at (not stored) */
    private transient CptyTrade cptyTrade;
    /** the state facade of this trade (not stored) */
    private transient TradeStateFacade tradeStateFacade;
    /**
     * The value Trade.getTransactionID exposes; null until setTransactionID runs.
     */
    private String transactionID;
    private boolean spaces;
    private String virtualServer;
    /**
     * The date fields mix java.util.Date, java.sql.Timestamp and the Idc date types with no
     * conversion between them; setters keep the caller's mutable Date or Timestamp object itself,
     * so later changes by the caller show here.
     */
    private Date modifiedDate;
    private Timestamp createdTimestamp;
    private IdcDateTime entryDateTime;
    private IdcDate tradeDate;
    private Date executionDateTime;
    private Timestamp businessExecutionDate;
    private Date confirmationDateTime;
    private Timestamp etlTimestamp;
    private User entryUser;
    private User makerUser;
    /**
     * Reference and order IDs are free strings; nothing here checks their format or uniqueness.
     */
    private String takerReferenceId;
    private String makerReferenceId;
    private String makerOrderId;
    private String upi;
    private String usi;
    /**
     * The LEI strings are stored apart from the counterpartyA and counterpartyB entities and are
     * not derived from them, so setting an entity leaves its LEI unchanged.
     */
    private String counterpartyALEI;
    private String counterpartyBLEI;
    private String channel;
    private String symbol;
    private String stream;
    private String maskedLP;
    private String clientTag;
    private String nextQuoteCompareToMatch;
    private String nextQuoteEvent;
    /**
     * Readable through getTradeClassification, as Trade requires, and null until set.
     */
    private TradeClassification tradeClassification;
    /**
     * Created with the record and never replaced here, so all callers that fill the leg's payment
     * parameters work on this one instance; its USI is separate from the usi field above.
     */
    private FXLeg fxLeg = new FXLeg();
    /**
     * Also created with the record and never replaced, so state written through
     * getWorkflowStateMap stays with this trade.
     */
    private WorkflowStateMap workflowStateMap = new WorkflowStateMap();
    /**
     * Counterparties A and B are legal entities and C and D trading parties; these fields are
     * independent of the CptyTrade entries keyed by the same letters, so setting one does not
     * update the other.
     */
    private LegalEntity counterpartyA;
    private LegalEntity counterpartyB;
    private TradingParty counterpartyC;
    private TradingParty counterpartyD;
    private LegalEntity takerCounterparty;
    private LegalEntity makerCounterparty;
    /**
     * Cover links exist both here and on each CptyTrade; the setters on either side leave the
     * other untouched.
     */
    private String coveredTradeTxId;
    private String coverTradeTxIds;
    private String coveredTradesNetTradeId;
    private LegalEntity coveredTradeCounterparty;
    private User coveredTradeUser;
    /**
     * Origin IDs are raw longs, 0 when never set, and the amount a double, 0.0 when never set.
     */
    private String originatingOrderId;
    private double originatingAmount;
    private long originatingCptyId;
    private long originatingUserId;
    /**
     * Holds the concrete RequestC given to setRequest; there is no getter for it here.
     */
    private RequestC request;
    /**
     * Set-only in this class; nothing here adds this record to the net trade's nettedTrades or
     * checks the reverse link.
     */
    private FXSingleLeg netTrade;
    /** not stored: a netted trade points to its net trade */
    private transient Collection<Trade> nettedTrades;
    /**
     * Each latency timestamp is null until its own setter runs; none is derived from another, so
     * their order in time is not enforced.
     */
    private Timestamp rateEffective;
    private Timestamp rateRecvdByAdpt;
    private Timestamp rateSentByAdpt;
    private Timestamp rateRecvdByApp;
    private Timestamp quoteCreatedByApp;
    private Timestamp rateSentByApp;
    private Timestamp rateRecvdByPrxy;
    private Timestamp rateQueriedByUser;
    private Timestamp rateSentByPrxy;
    private Timestamp rateRecvdByUser;
    private Timestamp rateDsplyByUser;
    private Timestamp rateAcptByUser;
    private Timestamp acptSentByUser;
    private Timestamp acptRecvdByApp;
    private Timestamp rateAggrtByApp;
    private Timestamp ordRecvdByApp;
    private Timestamp ordMtchdByApp;
    private Timestamp cnfrmByUser;
    private Timestamp nxtRateRecvdByApp;
    private Timestamp acptSentByApp;
    private Timestamp acptRecvdByAdpt;
    private Timestamp acptSentByAdpt;
    private Timestamp rjctRecvdFrmPrvdr;
    private Timestamp rjctRecvdByApp;
    private Timestamp rjctSentByApp;
    private Timestamp vrfyRecvdFrmPrvdr;
    private Timestamp vrfyRecvdByApp;
    private Timestamp vrfySentByApp;
    /** optimistic lock version, kept by the MIS database mapping */
    private long version;

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setSpaces(boolean spaces) {
        this.spaces = spaces;
    }

    public void setVirtualServer(String virtualServer) {
        this.virtualServer = virtualServer;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public void setCreatedTimestamp(Timestamp createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setEntryDateTime(IdcDateTime entryDateTime) {
        this.entryDateTime = entryDateTime;
    }

    public void setTradeDate(IdcDate tradeDate) {
        this.tradeDate = tradeDate;
    }

    public void setExecutionDateTime(Date executionDateTime) {
        this.executionDateTime = executionDateTime;
    }

    public void setBusinessExecutionDate(Timestamp businessExecutionDate) {
        this.businessExecutionDate = businessExecutionDate;
    }

    public void setConfirmationDateTime(Date confirmationDateTime) {
        this.confirmationDateTime = confirmationDateTime;
    }

    public void setEtlTimestamp(Timestamp etlTimestamp) {
        this.etlTimestamp = etlTimestamp;
    }

    public void setEntryUser(User entryUser) {
        this.entryUser = entryUser;
    }

    public void setMakerUser(User makerUser) {
        this.makerUser = makerUser;
    }

    public void setTakerReferenceId(String takerReferenceId) {
        this.takerReferenceId = takerReferenceId;
    }

    public void setMakerReferenceId(String makerReferenceId) {
        this.makerReferenceId = makerReferenceId;
    }

    public void setMakerOrderId(String makerOrderId) {
        this.makerOrderId = makerOrderId;
    }

    public void setUPI(String UPI) {
        this.upi = UPI;
    }

    /**
     * Writes only this record's usi; the USI on the FXLeg returned by getFXLeg stays as it was.
     */
    public void setUSI(String USI) {
        this.usi = USI;
    }

    public void setCounterpartyALEI(String counterpartyALEI) {
        this.counterpartyALEI = counterpartyALEI;
    }

    public void setCounterpartyBLEI(String counterpartyBLEI) {
        this.counterpartyBLEI = counterpartyBLEI;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setMaskedLP(String maskedLP) {
        this.maskedLP = maskedLP;
    }

    public void setClientTag(String clientTag) {
        this.clientTag = clientTag;
    }

    public void setNextQuoteCompareToMatch(String nextQuoteCompareToMatch) {
        this.nextQuoteCompareToMatch = nextQuoteCompareToMatch;
    }

    public void setNextQuoteEvent(String nextQuoteEvent) {
        this.nextQuoteEvent = nextQuoteEvent;
    }

    public TradeClassification getTradeClassification() {
        return tradeClassification;
    }

    public void setTradeClassification(TradeClassification tradeClassification) {
        this.tradeClassification = tradeClassification;
    }

    public FXLeg getFXLeg() {
        return fxLeg;
    }

    public WorkflowStateMap getWorkflowStateMap() {
        return workflowStateMap;
    }

    public LegalEntity getCounterpartyA() {
        return counterpartyA;
    }

    public void setCounterpartyA(LegalEntity counterpartyA) {
        this.counterpartyA = counterpartyA;
    }

    public LegalEntity getCounterpartyB() {
        return counterpartyB;
    }

    public void setCounterpartyB(LegalEntity counterpartyB) {
        this.counterpartyB = counterpartyB;
    }

    public void setCounterpartyC(TradingParty counterpartyC) {
        this.counterpartyC = counterpartyC;
    }

    public void setCounterpartyD(TradingParty counterpartyD) {
        this.counterpartyD = counterpartyD;
    }

    public void setTakerCounterparty(LegalEntity takerCounterparty) {
        this.takerCounterparty = takerCounterparty;
    }

    public void setMakerCounterparty(LegalEntity makerCounterparty) {
        this.makerCounterparty = makerCounterparty;
    }

    public void setCoveredTradeTxId(String coveredTradeTxId) {
        this.coveredTradeTxId = coveredTradeTxId;
    }

    public void setCoverTradeTxIds(String coverTradeTxIds) {
        this.coverTradeTxIds = coverTradeTxIds;
    }

    public void setCoveredTradesNetTradeId(String coveredTradesNetTradeId) {
        this.coveredTradesNetTradeId = coveredTradesNetTradeId;
    }

    public void setCoveredTradeCounterparty(LegalEntity coveredTradeCounterparty) {
        this.coveredTradeCounterparty = coveredTradeCounterparty;
    }

    public void setCoveredTradeUser(User coveredTradeUser) {
        this.coveredTradeUser = coveredTradeUser;
    }

    public void setOriginatingOrderId(String originatingOrderId) {
        this.originatingOrderId = originatingOrderId;
    }

    public void setOriginatingAmount(double originatingAmount) {
        this.originatingAmount = originatingAmount;
    }

    public void setOriginatingCptyId(long originatingCptyId) {
        this.originatingCptyId = originatingCptyId;
    }

    public void setOriginatingUserId(long originatingUserId) {
        this.originatingUserId = originatingUserId;
    }

    public void setRequest(RequestC request) {
        this.request = request;
    }

    public void setNetTrade(FXSingleLeg netTrade) {
        this.netTrade = netTrade;
    }

    /**
     * Null until setNettedTrades runs; being transient, it is also null again after Java
     * deserialization.
     */
    public Collection<Trade> getNettedTrades() {
        return nettedTrades;
    }

    /**
     * Keeps the caller's collection itself, not a copy, so later changes to it show through
     * getNettedTrades.
     */
    public void setNettedTrades(Collection<Trade> nettedTrades) {
        this.nettedTrades = nettedTrades;
    }

    public void setRateEffective(Timestamp rateEffective) {
        this.rateEffective = rateEffective;
    }

    public void setRateRecvdByAdpt(Timestamp rateRecvdByAdpt) {
        this.rateRecvdByAdpt = rateRecvdByAdpt;
    }

    public void setRateSentByAdpt(Timestamp rateSentByAdpt) {
        this.rateSentByAdpt = rateSentByAdpt;
    }

    public void setRateRecvdByApp(Timestamp rateRecvdByApp) {
        this.rateRecvdByApp = rateRecvdByApp;
    }

    public void setQuoteCreatedByApp(Timestamp quoteCreatedByApp) {
        this.quoteCreatedByApp = quoteCreatedByApp;
    }

    public void setRateSentByApp(Timestamp rateSentByApp) {
        this.rateSentByApp = rateSentByApp;
    }

    public void setRateRecvdByPrxy(Timestamp rateRecvdByPrxy) {
        this.rateRecvdByPrxy = rateRecvdByPrxy;
    }

    public void setRateQueriedByUser(Timestamp rateQueriedByUser) {
        this.rateQueriedByUser = rateQueriedByUser;
    }

    public void setRateSentByPrxy(Timestamp rateSentByPrxy) {
        this.rateSentByPrxy = rateSentByPrxy;
    }

    public void setRateRecvdByUser(Timestamp rateRecvdByUser) {
        this.rateRecvdByUser = rateRecvdByUser;
    }

    public void setRateDsplyByUser(Timestamp rateDsplyByUser) {
        this.rateDsplyByUser = rateDsplyByUser;
    }

    public void setRateAcptByUser(Timestamp rateAcptByUser) {
        this.rateAcptByUser = rateAcptByUser;
    }

    public void setAcptSentByUser(Timestamp acptSentByUser) {
        this.acptSentByUser = acptSentByUser;
    }

    public void setAcptRecvdByApp(Timestamp acptRecvdByApp) {
        this.acptRecvdByApp = acptRecvdByApp;
    }

    public void setRateAggrtByApp(Timestamp rateAggrtByApp) {
        this.rateAggrtByApp = rateAggrtByApp;
    }

    public void setOrdRecvdByApp(Timestamp ordRecvdByApp) {
        this.ordRecvdByApp = ordRecvdByApp;
    }

    public void setOrdMtchdByApp(Timestamp ordMtchdByApp) {
        this.ordMtchdByApp = ordMtchdByApp;
    }

    public void setCnfrmByUser(Timestamp cnfrmByUser) {
        this.cnfrmByUser = cnfrmByUser;
    }

    public void setNxtRateRecvdByApp(Timestamp nxtRateRecvdByApp) {
        this.nxtRateRecvdByApp = nxtRateRecvdByApp;
    }

    public void setAcptSentByApp(Timestamp acptSentByApp) {
        this.acptSentByApp = acptSentByApp;
    }

    public void setAcptRecvdByAdpt(Timestamp acptRecvdByAdpt) {
        this.acptRecvdByAdpt = acptRecvdByAdpt;
    }

    public void setAcptSentByAdpt(Timestamp acptSentByAdpt) {
        this.acptSentByAdpt = acptSentByAdpt;
    }

    public void setRjctRecvdFrmPrvdr(Timestamp rjctRecvdFrmPrvdr) {
        this.rjctRecvdFrmPrvdr = rjctRecvdFrmPrvdr;
    }

    public void setRjctRecvdByApp(Timestamp rjctRecvdByApp) {
        this.rjctRecvdByApp = rjctRecvdByApp;
    }

    public void setRjctSentByApp(Timestamp rjctSentByApp) {
        this.rjctSentByApp = rjctSentByApp;
    }

    public void setVrfyRecvdFrmPrvdr(Timestamp vrfyRecvdFrmPrvdr) {
        this.vrfyRecvdFrmPrvdr = vrfyRecvdFrmPrvdr;
    }

    public void setVrfyRecvdByApp(Timestamp vrfyRecvdByApp) {
        this.vrfyRecvdByApp = vrfyRecvdByApp;
    }

    public void setVrfySentByApp(Timestamp vrfySentByApp) {
        this.vrfySentByApp = vrfySentByApp;
    }

    /**
     * Returns the backing list itself, so adding to it is how a counterparty trade becomes
     * findable by getCptyTrade.
     */
    public Collection<CptyTrade> getCptyTrades() {
        return cptyTrades;
    }

    /**
     * Scans in list order and returns the first entry whose char equals owningCptyRef, else null;
     * with entries A then B, asking for 'B' returns the second, and asking for 'b' returns null
     * since the match is case-sensitive. A null entry in the list throws NullPointerException once
     * reached.
     */
    public CptyTrade getCptyTrade(char owningCptyRef) {
        for (CptyTrade trade : cptyTrades) {
            if (trade.getOwningCptyRef() == owningCptyRef) {
                return trade;
            }
        }
        return null;
    }

    /**
     * Only records which counterparty trade is being looked at; it neither adds it to cptyTrades
     * nor checks that it belongs there, and resetTransients clears it.
     */
    public void setCptyTrade(CptyTrade cptyTrade) {
        this.cptyTrade = cptyTrade;
    }

    /**
     * The record does not carry the warm-up flag of its document (the transformer copies none).
     */
    public boolean isWarmUpObject() {
        // A constant: no field or setter here can make this record report true.
        return false;
    }

    /**
     * Only the exact, case-sensitive name TradeStateFacade is served; equals is called on the
     * literal, so a null name also ends in IllegalArgumentException rather than
     * NullPointerException.
     */
    public Object getFacade(String name) {
        if (!"TradeStateFacade".equals(name)) {
            throw new IllegalArgumentException("No facade " + name);
        }
        // Built on first request around this record and returned as the same instance on later
        // calls until resetFacadeTransients sets it back to null.
        if (tradeStateFacade == null) {
            tradeStateFacade = new TradeStateFacade(this);
        }
        return tradeStateFacade;
    }

    /**
     * Clears the state that is not stored: the current counterparty trade and the facades.
     */
    public void resetTransients() {
        // Clears the current counterparty trade, then the facade through resetFacadeTransients;
        // the transient nettedTrades is left as it is.
        cptyTrade = null;
        resetFacadeTransients();
    }

    /**
     * After this, the next getFacade call builds a new TradeStateFacade over this record.
     */
    public void resetFacadeTransients() {
        tradeStateFacade = null;
    }

    /*
     * A trade record keeps no transient or sticky properties: these resets have nothing to clear.
     */

    public void resetTransientProperties() {
    }

    public void resetStickyProperties() {
    }
}
