/*
 * Declares the contract of a single-leg FX trade record on top of Trade. It offers a lookup of
 * counterparty trades by their one-letter reference, access to the namespace, the workflow state
 * map and the FX leg, and many setters for counterparties, cover and origin links and latency
 * timestamps. Most members are setters, so a record is filled field by field, and only a few
 * values can be read back through this interface.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.persistence.Namespace;
import com.galtaren.user.User;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;

/**
 * The MIS record of a single leg FX trade.
 */
public interface FXSingleLeg extends Trade {

    /**
     * @return the counterparty trade of that counterparty (A, B, C or D), or null
     */
    CptyTrade getCptyTrade(char owningCptyRef);

    /**
     * Declared here rather than in Trade; FXSingleLegC does not define it, so its implementation
     * there is inherited from EntityC or an ancestor.
     */
    Namespace getNamespace();

    void setSpaces(boolean spaces);

    void setCoveredTradesNetTradeId(String coveredTradesNetTradeId);

    void setEtlTimestamp(Timestamp etlTimestamp);

    WorkflowStateMap getWorkflowStateMap();

    void setSymbol(String symbol);

    /**
     * Returns the leg whose payment parameters carry currencies, amounts, dates and rates;
     * FXSingleLegC creates it with the record.
     */
    FXLeg getFXLeg();

    /**
     * Counterparties A and B take legal entities while C and D take trading parties; only A and B
     * can be read back.
     */
    void setCounterpartyA(LegalEntity counterpartyA);

    void setCounterpartyB(LegalEntity counterpartyB);

    void setCounterpartyC(TradingParty counterpartyC);

    void setCounterpartyD(TradingParty counterpartyD);

    /**
     * Taker and maker are set apart from the A to D slots; nothing here ties them to those slots.
     */
    void setTakerCounterparty(LegalEntity takerCounterparty);

    void setMakerCounterparty(LegalEntity makerCounterparty);

    LegalEntity getCounterpartyA();

    LegalEntity getCounterpartyB();

    /**
     * Cover links are plain strings and entities; nothing here checks that the IDs refer to
     * existing trades.
     */
    void setCoveredTradeTxId(String coveredTradeTxId);

    void setCoveredTradeCounterparty(LegalEntity coveredTradeCounterparty);

    void setCoveredTradeUser(User coveredTradeUser);

    void setCoverTradeTxIds(String coverTradeTxIds);

    void setTradeClassification(TradeClassification tradeClassification);

    /**
     * The origin is kept as an order ID string and raw long IDs rather than entities, with the
     * amount as a double.
     */
    void setOriginatingOrderId(String originatingOrderId);

    void setOriginatingAmount(double originatingAmount);

    void setOriginatingCptyId(long originatingCptyId);

    void setOriginatingUserId(long originatingUserId);

    void setMaskedLP(String maskedLP);

    /**
     * Latency timestamps for the steps of quoting, acceptance, rejection and verification; each is
     * set on its own.
     */
    void setRateEffective(Timestamp rateEffective);

    void setRateRecvdByAdpt(Timestamp rateRecvdByAdpt);

    void setRateSentByAdpt(Timestamp rateSentByAdpt);

    void setRateRecvdByApp(Timestamp rateRecvdByApp);

    void setQuoteCreatedByApp(Timestamp quoteCreatedByApp);

    void setRateSentByApp(Timestamp rateSentByApp);

    void setStream(String stream);

    void setRequest(RequestC request);

    void setRateRecvdByPrxy(Timestamp rateRecvdByPrxy);

    void setRateQueriedByUser(Timestamp rateQueriedByUser);

    void setRateSentByPrxy(Timestamp rateSentByPrxy);

    void setRateRecvdByUser(Timestamp rateRecvdByUser);

    void setRateDsplyByUser(Timestamp rateDsplyByUser);

    void setRateAcptByUser(Timestamp rateAcptByUser);

    void setAcptSentByUser(Timestamp acptSentByUser);

    void setAcptRecvdByApp(Timestamp acptRecvdByApp);

    void setRateAggrtByApp(Timestamp rateAggrtByApp);

    void setOrdRecvdByApp(Timestamp ordRecvdByApp);

    void setOrdMtchdByApp(Timestamp ordMtchdByApp);

    void setCnfrmByUser(Timestamp cnfrmByUser);

    void setNxtRateRecvdByApp(Timestamp nxtRateRecvdByApp);

    void setAcptSentByApp(Timestamp acptSentByApp);

    void setAcptRecvdByAdpt(Timestamp acptRecvdByAdpt);

    void setAcptSentByAdpt(Timestamp acptSentByAdpt);

    void setRjctRecvdFrmPrvdr(Timestamp rjctRecvdFrmPrvdr);

    void setRjctRecvdByApp(Timestamp rjctRecvdByApp);

    void setRjctSentByApp(Timestamp rjctSentByApp);

    void setVrfyRecvdFrmPrvdr(Timestamp vrfyRecvdFrmPrvdr);

    void setVrfyRecvdByApp(Timestamp vrfyRecvdByApp);

    void setVrfySentByApp(Timestamp vrfySentByApp);

    void setClientTag(String clientTag);
}
