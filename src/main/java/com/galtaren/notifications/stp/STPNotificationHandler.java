/*
 * Reacts to space notifications about single-leg trades and counterparty trades by sending STP
 * downloads in the one mapped format. For trade events it first creates or updates counterparty
 * trades and persists them. Then, for verified, created-verified and net events, it downloads to
 * the taker legal entity's organization, the trading party's organization and any enabled prime
 * brokers, unless the match event requires netting. For a counterparty-trade STP event it
 * downloads to that counterparty's organization after state and prime-broker checks. Each download
 * resolves a counterparty trade and checks mode, STP flag and classification switches. It then
 * maps the format string to an enum key and passes the builder's output to the matching notifier.
 * The builder, notifier and format maps are static and shared by every instance.
 */
package com.galtaren.notifications.stp;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.esp.service.CounterPartyTradeService;
import com.galtaren.is.spaces.fx.esp.service.FXESPServiceFactory;
import com.galtaren.is.spaces.fx.persistence.DealingModelTradeHelper;
import com.galtaren.is.spaces.fx.persistence.ISSpacesPersistenceService;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.State;
import com.galtaren.notifications.stp.traiana.TraianaMessageBuilder;
import com.galtaren.notifications.stp.traiana.TrainaSTPNotifier;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;
import com.galtaren.user.Organization;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class STPNotificationHandler implements NotificationHandler {

    private static Log log = LogFactory.getLog(STPNotificationHandler.class);

    /**
     * The single format key; it indexes both static maps below.
     */
    public enum STP_FORMATS {TRAINA};

    /**
     * Filled once in the static initializer; a format without a builder or notifier entry here
     * cannot be sent.
     */
    private static EnumMap<STP_FORMATS, STPMessageBuilder> messageBuilders = new EnumMap<STP_FORMATS, STPMessageBuilder>(STP_FORMATS.class);
    private static EnumMap<STP_FORMATS, STPNotifier> messageNotifiers = new EnumMap<STP_FORMATS, STPNotifier>(STP_FORMATS.class);
    /**
     * Maps configured format strings to enum keys. Only FinXML51v25 is present, so every other
     * configured format yields no download.
     */
    private static Map<String, STP_FORMATS> formatMap = new HashMap<String, STP_FORMATS>();

    protected CounterPartyTradeService counterPartyTradeService;
    protected ISSpacesPersistenceService isSpacesPersistenceService;

    static {
        messageBuilders.put(STP_FORMATS.TRAINA, new TraianaMessageBuilder());
        messageNotifiers.put(STP_FORMATS.TRAINA, new TrainaSTPNotifier());

        formatMap.put("FinXML51v25", STP_FORMATS.TRAINA);
    }


    /**
     * The services are obtained once per instance and are used to create, update and persist
     * counterparty trades.
     */
    public STPNotificationHandler() {
        counterPartyTradeService = FXESPServiceFactory.getInstance().getCounterPartyTradeService();
        isSpacesPersistenceService = PersistenceServiceFactory.getISSpacesPersistenceService();
    }

    /**
     * Writes into the static map, so the new notifier serves every instance, not just this one.
     */
    public void setupNotifier(STP_FORMATS stpFormat, STPNotifier notifier) {
        messageNotifiers.put(stpFormat, notifier);
    }

    /**
     * Every exception is caught and logged, so a failed download never reaches the caller.
     * Notifications whose data type is neither a single-leg trade nor a counterparty trade are
     * ignored.
     */
    public void handle(Notification notification) {
        if (log.isDebugEnabled())
            log.info(notification.toString());

        try {
            if (SingleLegTrade.class.isAssignableFrom(notification.getDataObjectType())) {
                ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
                SingleLegTrade trd = (SingleLegTrade) notification.getCompleteObject();

                List<CounterpartyTrade> cptyTrades = null;
                // Verified, rejected, created-verified and net events create counterparty trades.
                // If creation fails, cptyTrades stays null and doDownload falls back to cache
                // lookups.
                if (aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_VERIFIED.getCode() ||
                    aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_REJECTED.getCode() ||
                    aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_CREATED_VERIFIED.getCode() ||
                    aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_NET.getCode()) {
                    log.info("Creating counterparty trades for trade " + trd.get_id());
                    cptyTrades = createCounterpartyTrades(trd);
                }

                // Cancel events only update and persist counterparty trades; no download branch
                // below matches them.
                if (aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_CANCEL.getCode() ||
                    aec.getCode() == ApplicationEventCodes.EVENT_ESP_NET_TRADE_CANCEL.getCode()) {
                    log.info("Updating counterparty trades for trade " + trd.get_id());
                    cptyTrades = updateCounterpartyTrades(trd);
                }

                // Rejected trades get counterparty trades created above but no download.
                if (aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_VERIFIED.getCode() ||
                    aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_CREATED_VERIFIED.getCode() ||
                    aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_NET.getCode()) {

                    if (log.isDebugEnabled()) {
                        log.debug("Trade " + trd.get_id() + " is in " + trd.getState().getName());
                        log.debug(" Trade.getLegalEntity " + trd.getLegalEntity());
                        log.debug("PBTaker Cpty " + trd.getTakerPrimeBrokerTradingParty() + " PBMaker Cpty " + trd.getMakerPrimeBrokerTradingParty());
                    }

                    // When netting is required on the match event, nothing is downloaded for any
                    // party.
                    if (!trd.getMatchEvent().isNettingRequired()) {

                        LegalEntity cptyA = trd.getLegalEntity();
                        Organization orgA = cptyA.getOrganization();
                        // Downloads go in this order: taker legal entity organization, trading
                        // party organization, taker prime broker, maker prime broker.
                        doDownload(orgA, trd, cptyTrades);

                        TradingParty tp = trd.getTradingParty();
                        Organization lp = tp.getLegalEntityOrganization();
                        doDownload(lp, trd, cptyTrades);

                        Organization pb = null;
                        // The taker prime broker is reached only when the trading party itself has
                        // prime-broker STP enabled.
                        if (tp.isPrimeBrokerSTPEnabled() && trd.getTakerPrimeBrokerTradingParty() != null) {
                            TradingParty takerPBTp = trd.getTakerPrimeBrokerTradingParty();
                            pb = takerPBTp.getLegalEntityOrganization();
                            doDownload(pb, trd, cptyTrades);
                        }

                        // maker-side prime broker, skipped when it is the same org as the taker-side one
                        TradingParty fiTPinLP = trd.getLegalEntity().getTradingParty(trd.getTradingParty().getLegalEntityOrganization());
                        // The trading party that the legal entity holds for the liquidity-provider
                        // organization; its prime-broker flag gates the maker-side download.
                        if (fiTPinLP.isPrimeBrokerSTPEnabled() && trd.getMakerPrimeBrokerTradingParty() != null) {
                            TradingParty makerPBTp = trd.getMakerPrimeBrokerTradingParty();
                            Organization pb2 = makerPBTp.getLegalEntityOrganization();
                            // With no taker prime broker, the maker one is always tried. Otherwise
                            // it is tried only when isSameAs is false. For example, if both sides
                            // use the same broker organization, that broker gets one download, not
                            // two.
                            if (pb == null) {
                            	doDownload(pb2, trd, cptyTrades);
                            } else if (pb != null && pb2 != null && pb.isSameAs(pb2) == false) {
                            	doDownload(pb2, trd, cptyTrades);
                            }
                        }
                    } else {
                        log.info("STPNH.handle(). Skipping STP Download for trade as netting required was set on match event. TrdId:" + trd.get_id());
                    }
                }
            } else if (CounterpartyTrade.class.isAssignableFrom(notification.getDataObjectType())) {
                ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
                // Only the STP event is acted on for counterparty trades; other event codes are
                // ignored.
                if (aec.getCode() == ApplicationEventCodes.EVENT_ESP_TRADE_STP.getCode()) {
                    CounterpartyTrade cptyTrade = (CounterpartyTrade) notification.getCompleteObject();
                    // Transient fields are restored before the trade reference is followed.
                    DealingModelTradeHelper.updateWithTransients(cptyTrade);
                    SingleLegTrade trade = (SingleLegTrade) cptyTrade.getTradeRef().getObject();

                    // Only verified or confirmed parent trades continue; a trade in any other
                    // state returns silently.
                    if (!trade.getState().getName().getShortName().equals(State.Name.TSVERIFIED.getShortName()) &&
                        !trade.getState().getName().getShortName().equals(State.Name.TSCONFIRMED.getShortName()))
                        return;

                    // The parent trade's transient fields are restored before its match event and
                    // trading party are read.
                    DealingModelTradeHelper.updateWithTransients(trade);

                    if (!trade.getMatchEvent().isNettingRequired()) {
                        Organization downloadTo = ReferenceDataCacheC.getInstance().getOrganization(cptyTrade.getNamespace().getShortName());

                        // Type C counterparty trades depend on the trading party's prime-broker
                        // flag, and type D on the legal entity's trading party for the liquidity
                        // provider. Other types are not gated here.
                        if (cptyTrade.getCounterpartyType() == CounterpartyTrade.CounterpartyType.C && !trade.getTradingParty().isPrimeBrokerSTPEnabled()) {
                            log.info("TradingParty.C primeBrokerSTP is disabled for " + trade.get_id());
                            return;
                        }

                        if (cptyTrade.getCounterpartyType() == CounterpartyTrade.CounterpartyType.D) {
                            TradingParty fiTPinLP = trade.getLegalEntity().getTradingParty(trade.getTradingParty().getLegalEntityOrganization());
                            if (!fiTPinLP.isPrimeBrokerSTPEnabled()) {
                                log.info("TradingParty.D primeBrokerSTP is disabled for " + trade.get_id());
                                return;
                            }
                        }
                        doDownload(downloadTo, trade, cptyTrade);
                    } else {
                        log.info("STPNH.handle(). Skipping STP Download for counterparty trade as netting required was set on match event. TrdId:" + trade.get_id() + ", CptyTrdId:" + cptyTrade.get_id());
                    }
                }
            }

        } catch (Exception ex) {
            // The exception is logged and its stack trace printed; processing of this notification
            // simply ends.
            log.error("Exception while downloading STP " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Picks the counterparty trade for the organization. The first list entry whose namespace name
     * equals the organization's namespace short name wins. Failing that, the cache is tried under
     * the TAKER view, then the MAKER view. If none is found, it logs and sends nothing.
     */
    private void doDownload(Organization org, SingleLegTrade trd, List<CounterpartyTrade> cptyTrades) {
        CounterpartyTrade cptyTrade = null;
        if (cptyTrades != null) {
            for (CounterpartyTrade cptyTrd : cptyTrades) {
                if (cptyTrd.getNamespaceName().equals(org.getNamespace().getShortName())) {
                    cptyTrade = cptyTrd;
                    break;
                }
            }
        }

        if (cptyTrade == null) {
            cptyTrade = DealingModelTradeHelper.getCachedCounterpartyTrade(
                    PersistenceServiceFactory.getTradingMetaspaceName(),
                    "CPTYTRD", org.getNamespace().getShortName(), trd.get_id(), CounterpartyTrade.View.TAKER.name());
        }

        if (cptyTrade == null) {
            cptyTrade = DealingModelTradeHelper.getCachedCounterpartyTrade(
                    PersistenceServiceFactory.getTradingMetaspaceName(),
                    "CPTYTRD", org.getNamespace().getShortName(), trd.get_id(), CounterpartyTrade.View.MAKER.name());
        }

        if (cptyTrade == null) {
            log.info("CptyTrd for " + trd.get_id() + " organization " + org.getShortName() + " is null. Returning ");
            return;
        }
        doDownload(org, trd, cptyTrade);
    }

    /**
     * Runs the mode and flag gate on the counterparty trade's trading party, resolves the enum
     * format, builds the message and hands it to the notifier. A null format or a null built
     * message ends quietly.
     */
    private void doDownload(Organization org, SingleLegTrade trd, CounterpartyTrade cptyTrd) {
        TradingParty tp = cptyTrd.getTradingParty();
        if (doDownload(org, trd, tp)) {
            Enum downloadFormat = getDownloadFormat(org, tp);
            log.info("STP Download format " + downloadFormat + " is enabled for " + org + " for trade " + trd.get_id());
            if (downloadFormat != null) {
                Object obj = messageBuilders.get(downloadFormat).buildMessage(trd, cptyTrd, org);
                if (obj != null) {
                    // A false result is only logged as a warning; nothing is retried.
                    boolean isSuccess = messageNotifiers.get(downloadFormat).notify(obj);
                    if (!isSuccess)
                        log.warn("STP download is not successful for org " + org.getShortName() + " and trade " + trd.get_id());
                }
            }
        }
    }

    /**
     * Reads the download-mode string from the organization's external-system custom entity; it
     * returns null when that entity is absent.
     */
    private String getDownloadMode(Organization organization) {
        String downloadMode = null;
        // get trade download mode for the organization
        Entity extSys = (Entity) organization.getCustomFieldValue("DirectFX_DownloadExtSys");

        if (extSys != null)
            downloadMode = (String) extSys.getCustomFieldValue("DirectFX_TradeDownloadMode");

        return downloadMode;
    }

    /**
     * Returns true only when the organization's mode is Automatic and the trading party is null or
     * has STP flag 2 or 0. On top of that, the switch for the trade's classification must not be
     * off. For example, an FXSwap trade with swap download disabled gives false. A classification
     * that none of the checks name always passes once the mode and flag checks hold.
     */
    public Boolean doDownload(Organization organization, SingleLegTrade trd, TradingParty tp) {
        if (log.isDebugEnabled()) {
            log.debug("Getting downloadFormat for " + organization.getShortName() + ", tp "+tp+" trd " + trd.get_id());
        }

        // check if mode of download for the organization is Automatic and STPEnabled on TradingParty is either 2 or 0
        if ("Automatic".equals(getDownloadMode(organization)) &&
                (tp == null || tp.getSTPEnabled() == 2 || tp.getSTPEnabled() == 0)) {
            String trdClsf = trd.getClassification();
            // Classification names are compared ignoring case; FXFwdFwd, FXSpotFwd and FXSwap all
            // share the swap switch.
            return    !(trdClsf.equalsIgnoreCase("FXSpot") && organization.isDownloadEnabledForSpot() == false) &&
                      !(trdClsf.equalsIgnoreCase("FXOutright") && organization.isDownloadEnabledForOutright() == false) &&
                      !((trdClsf.equalsIgnoreCase("FXFwdFwd") ||
                                 trdClsf.equalsIgnoreCase("FXSpotFwd") ||
                                 trdClsf.equalsIgnoreCase("FXSwap")) && organization.isDownloadEnabledForSwap() == false) &&
                      !(trdClsf.equalsIgnoreCase("FXNDF") && organization.isDownloadEnabledForNDF() == false);
        } else
            return Boolean.FALSE;
    }

    /**
     * Each created counterparty trade is persisted with the create event. Any exception is logged
     * and turned into a null result, which callers treat as having no list.
     */
    private List<CounterpartyTrade> createCounterpartyTrades(SingleLegTrade trade) {
        try {
            List<CounterpartyTrade> cptyTrades = counterPartyTradeService.createCounterPartyTrades(trade);
            if (cptyTrades != null) {
                for (CounterpartyTrade cptyTrd : cptyTrades) {
                    isSpacesPersistenceService.persist(cptyTrd, ApplicationEventCodes.EVENT_ESP_CPTY_TRD_CREATE);
                }
            }
            return cptyTrades;
        } catch (Exception ex) {
            log.error("createCounterpartyTrades : Exception in creating counterparty trades for Trade " + trade.get_id(), ex);
            return null;
        }
    }

    /**
     * Same pattern as creation, but it persists with the update event after a state change and
     * returns null on any exception.
     */
    private List<CounterpartyTrade> updateCounterpartyTrades(SingleLegTrade trade) {
        try {
            List<CounterpartyTrade> updatedCptyTrades = counterPartyTradeService.updateCounterpartyTradesOnStateChange(trade);
            if (updatedCptyTrades != null) {
                for (CounterpartyTrade cptyTrd : updatedCptyTrades) {
                    isSpacesPersistenceService.persist(cptyTrd, ApplicationEventCodes.EVENT_ESP_CPTY_TRD_UPDATE);
                }
            }
            return updatedCptyTrades;
        } catch (Exception ex) {
            log.error("updateCounterpartyTrades : Exception in updating counterparty trades for Trade " + trade.get_id(), ex);
            return null;
        }
    }

    /**
     * Get the download format for the specified org. First try via the trading party, then via the org.
     *
     * @param organization organization
     * @param tradingParty the trading party of the organization's counterparty trade
     * @return download format
     */
    protected Enum getDownloadFormat(Organization organization, TradingParty tradingParty) {
        String downloadFormat = CounterpartyUtilC.getTradingPartySTPDownloadFormat(tradingParty);
        if ((downloadFormat == null) || (downloadFormat.length() == 0)) {
            downloadFormat = CounterpartyUtilC.getDownloadFormat(organization);
        }

        // Only FinXML51v25 returns TRAINA. Any other string, or null, returns null, so doDownload
        // sends nothing.
        return formatMap.get(downloadFormat);
    }

}
