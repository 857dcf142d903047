/*
 * Sends STP download workflow messages for the one trade held at construction, once that trade's
 * state facade reports it verified, confirmed, cancelled or net. handle walks the trade's
 * counterparty trades and resolves each one's namespace to an organization. For each organization
 * it asks getDownloadFormat for a format, and sends at most one download per organization, only
 * when that format is one of four accepted values. getDownloadFormat tries the trading party, then
 * the organization, then a warm-up default, and finally upgrades simple formats on non-spot
 * trades. handle changes the shared trade as it goes: it sets each counterparty trade on it in
 * turn and, for net messages, briefly clears its netted trades.
 */
package com.galtaren.notifications.stp;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeService;
import com.galtaren.finance.trade.TradeServiceFactory;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.user.Organization;
import com.galtaren.util.IdcUtilC;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Custom MessageHandler to identify which organizations download trade instructions need to be sent to
 */
public class FinXMLHandler implements MessageHandler {
    /**
     * Elapsed-time threshold in milliseconds (3000 ms, three seconds); a slower handle call only
     * logs a warning and is not stopped.
     */
    private static final int MAX_TOTAL_MILLI_SECONDS = 3000;
    /**
     * The only trade this handler works on; handle reads and changes this trade and uses the
     * incoming message only to look for a NetTrade entry.
     */
    private Trade trade;
    private TradeService tradeService = TradeServiceFactory.getTradeService();
    private Log log = LogFactory.getLog(FinXMLHandler.class.getName());

    public FinXMLHandler(Trade trade) {
        this.trade = trade;
    }

    /**
     * Always returns null, whether or not any download was sent; trades in other states fall
     * straight through to the timing check.
     */
    public Message handle(Message message) throws IdcException {
        long startTime = System.currentTimeMillis();

        log.info("Receive message on FinXML commit handler for trade " + trade.getTransactionID());

        TradeStateFacade tradeStateFacade = (TradeStateFacade) trade.getFacade("TradeStateFacade");

        if (tradeStateFacade.isVerified() || tradeStateFacade.isConfirmed() || tradeStateFacade.isCancelled() || tradeStateFacade.isNet()) {
            // Organizations already sent a download for this trade; an organization with several
            // counterparty trades still gets only one download. Equality comes from Organization's
            // equals and hashCode.
            Set<Organization> stpSent = new HashSet<Organization>();

            Iterator<CptyTrade> cptyTradeListIt = trade.getCptyTrades().iterator();
            while (cptyTradeListIt.hasNext()) {
                CptyTrade cptyTrade = cptyTradeListIt.next();
                // The trade is the message payload, so its current counterparty trade is set to
                // the one being processed before sending. After the loop it is left set to the
                // last counterparty trade iterated.
                trade.setCptyTrade(cptyTrade);

                Namespace namespace = cptyTrade.getNamespace();

                Organization downloadToOrg = ReferenceDataCacheC.getInstance().getOrganization(namespace.getShortName());
                // An organization is added only after a send. One whose format is not accepted is
                // resolved again for each of its counterparty trades.
                if (!stpSent.contains(downloadToOrg)) {
                    String downloadFormat = getDownloadFormat(downloadToOrg, trade);
                    log.info("Download format for org " + downloadToOrg.getShortName() + " is " + downloadFormat);
                    // Any other format, including null, means no download. A non-spot trade
                    // configured with FpML30 still passes here, because getDownloadFormat has
                    // already turned it into FinXML51v20_Complex_New.
                    if ("FinXML51v20_Complex_New".equals(downloadFormat) ||
                            "FinXML51v21".equals(downloadFormat) ||
                            "FinXML51v25".equals(downloadFormat) ||
                            "FIX".equals(downloadFormat)) {

                        WorkflowMessage workflowMessage = MessageFactory.newWorkflowMessage();
                        workflowMessage.setStatus(MessageStatus.SUCCESS);
                        workflowMessage.setObject(trade);
                        workflowMessage.setTopic("TRADE");

                        workflowMessage.setProperty("organization", downloadToOrg);
                        workflowMessage.setParameterValue("PostTradeNetTrade", "");
                        // Cancelled trades send the CANCEL event; verified, confirmed and net
                        // trades all send VERIFY.
                        if (tradeStateFacade.isCancelled()) {
                            workflowMessage.setEventName("CANCEL");
                        } else {
                            workflowMessage.setEventName("VERIFY");
                        }

                        // Only supply the cancelled trades to STP if this is not the net trade.  otherwise supply the net as normal
                        if (message.getMap().get("NetTrade") != null) {
                            // For a net message the netted trades are detached while sending, so
                            // the download carries the net trade alone, and are then put back. If
                            // sendSTPDownload throws, the restore line is not reached.
                            Collection<Trade> nettedTrades = trade.getNettedTrades();
                            trade.setNettedTrades(null);
                            tradeService.sendSTPDownload(workflowMessage, downloadToOrg);
                            stpSent.add(downloadToOrg);
                            trade.setNettedTrades(nettedTrades);
                        } else {
                            tradeService.sendSTPDownload(workflowMessage, downloadToOrg);
                            stpSent.add(downloadToOrg);
                        }
                    }
                }
            }
        }

        // Measures the whole call, including every send, against the threshold above.
        long totalTime = System.currentTimeMillis() - startTime;
        if (totalTime > MAX_TOTAL_MILLI_SECONDS) {
            log.warn("handler took " + totalTime + " millisec");
        }
        return null;
    }

    /**
     * Get the download format for the specified org. First try via the trading party, then via the org.
     * @param organization organization
     * @return download format
     */
    protected String getDownloadFormat(Organization organization, Trade trd) {
        // The trading party is looked up for this trade and organization together, so one
        // organization can resolve to different formats on different trades.
        TradingParty tradingParty = CounterpartyUtilC.getTradingPartyForSTP(trd, organization);

        String downloadFormat = CounterpartyUtilC.getTradingPartySTPDownloadFormat(tradingParty);
        // A null or zero-length trading-party format falls back to the organization-level format.
        if ((downloadFormat == null) || (downloadFormat.length() == 0)) {
            downloadFormat = CounterpartyUtilC.getDownloadFormat(organization);
        }

        // When neither level has a format, a warning is logged. Only warm-up trades then get the
        // complex default; any other trade keeps null, and handle sends it nothing.
        if ((downloadFormat == null) || (downloadFormat.length() == 0)) {
            log.warn(new StringBuilder(200).append("TDS.getDownloadFormat : Download format is not specified for organization ").append(organization.getShortName()).toString());
            // warm-up objects fall back to the default complex format
            if(IdcUtilC.isWarmUpObject(trd)){
                downloadFormat = "FinXML51v20_Complex_New";
            }
        }

        // The classification short name decides below whether a simple format is upgraded.
        final String trdClsf = trd.getTradeClassification().getShortName();

        if (log.isDebugEnabled()) {
            log.debug("TDS.getDownloadFormat : downloadFormat is " + downloadFormat + ", trdClsf is " + trdClsf);
        }

        // For every classification except FXSpot, the two simple FinXML formats and FpML30 become
        // FinXML51v20_Complex_New. For example, an FXOutright trade set to FpML30 returns the
        // complex format, while an FXSpot trade set to FpML30 keeps FpML30.
        if (!"FXSpot".equals(trdClsf)) {
            if (downloadFormat != null && (
                    downloadFormat.equals("FinXML51_Simple_Old") ||
                            downloadFormat.equals("FinXML51_Simple_New") ||
                            downloadFormat.equals("FpML30"))) {
                downloadFormat = "FinXML51v20_Complex_New";
            }
        }
        return downloadFormat;
    }
}
