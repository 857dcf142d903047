/*
 * Turns FX single-leg trades and their orders into Deal objects and moves those deals through
 * their lifecycle. dealCreate builds a complete taker deal with its order, request and leg,
 * derived from the trade and its order. dealVerified, dealNet, dealRejected, dealCancelled and
 * dealNetted then change that same deal in place and set its state through getStateFacade.
 * createMakerDeal copies the taker deal with cloneDeal, then gives it a new id, namespace and
 * user, and flips its side-specific fields for the opposite party. The two id builders share one
 * static counter, and a time-to-live is set from the value date plus a configured number of days.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.DealRequest;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.fx.FXDealLeg;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.finance.dealing.fx.FXSingleLegDealRequest;
import com.galtaren.finance.dealing.fx.FXSingleLegOrder;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.is.common.facade.ISFacade;
import com.galtaren.is.common.mbean.ISFactory;
import com.galtaren.is.common.util.ISUtilFactory;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.is.common.util.MarketSnapshotUtil;
import com.galtaren.is.common.util.QuoteConventionUtilC;
import com.galtaren.is.finance.currency.CurrencyService;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.OrderTrigger;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.TradeLeg;
import com.galtaren.model.dealing.descriptor.CoveredTradeDescriptor;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <p>
 * <strong>Description:</strong> Provides spaces facade operations on Deal.
 * </p>
 */
public class SpacesDealFacadeC extends ISFacade implements SpacesDealFacade {
    //DealSequence
    private static AtomicLong sequenceForMongo = new AtomicLong();
    /**
     * Created once when the class loads and shared by all instances; only getRequestClassification
     * uses it.
     */
    private static ISUtilImpl isutil = ISUtilFactory.createISUtil();

    /**
     * {@inheritDoc}
     */
    @Override
    public Deal dealCreate(SingleLegTrade trade, String event) {
        // The order is read here and used below without a null check, so a trade without an order
        // request fails in this method.
        SingleLegOrder order = trade.getOrderRequest();

        // This order object only carries the order id; none of the order's other fields are copied
        // onto it.
        FXSingleLegOrder origOrder = FXDealingFactory.newFXSingleLegOrder();
        TradeLeg tradeLeg = trade.getTradeLeg();

        origOrder.setOrderId(order.get_id());
        Organization fiOrg = order.getOrganization();
        // Maps the request leg's buy/sell mode to 2 for BUY, 0 for SELL and -1 otherwise;
        // flipMakerAttributes relies on the same 0/2 values.
        int acceptedBidOfferMode = getBidOfferMode(trade);
        CurrencyPair currencyPair = trade.getCurrencyPair();

        FXSingleLegDeal deal = FXDealingFactory.newFXSingleLegDeal();
        FXSingleLegDealRequest dealRequest = FXDealingFactory.newFXSingleLegDealRequest();

        // The request is attached early and attached again further down once its fields are
        // filled.
        deal.setDealRequest(dealRequest);


        FXDealLeg dealLeg = FXDealingFactory.newFXDealLeg();

        deal.setOrder(origOrder);
        deal.setTransactionId(trade.get_id());
        // Builds a new id from the trade, order, namespace, clock and a shared counter, so calling
        // dealCreate twice for one trade gives two different ids.
        deal.set_id(get_id(trade));
        // The trade's namespace is a default; the sales dealer check further down may replace it
        // with the order's namespace.
        deal.setNamespace(trade.getNamespace());
        deal.setTradeDate(DateTimeFactory.newDate(new Date(trade.getTradeDate())));
        deal.setCounterpartyA(trade.getLegalEntity());
        deal.setCounterpartyATradeId(trade.get_id());
        setCommonAttributesOnDeal(deal, trade);
        deal.setDelayed(trade.isDelayedResponse());

        // Counterparty A is the trade's own legal entity and B is the trading party's;
        // setMakerCpty swaps these two for the maker copy.
        deal.setCounterpartyB(trade.getTradingParty().getLegalEntity());


        TradeClassification singleLegTradeClassification;
        // Looks the classification up in the reference data cache by the short name stored on the
        // trade.
        singleLegTradeClassification = (TradeClassification) ReferenceDataCacheC.getInstance().
                getEntityByShortName(trade.getClassification(), TradeClassificationC.class,
                        null, 'A');
        deal.setTradeClassification(singleLegTradeClassification);


        // The deal's taker flag is the reverse of the order's maker flag.
        deal.setTaker(!order.isMaker());
        deal.setReportingCurrency(CurrencyService.getCurrency("USD"));

        deal.setUser(order.getUser());
        // The state is set to created only after the deal's identity, dates and parties have been
        // set.
        getStateFacade(deal).setCreated();

        // Reads counterparty B's organization from the deal, so it must run after setCounterpartyB
        // above.
        dealLeg.setFxRateConvention(QuoteConventionUtilC.getInstance().getFXRateConvention(fiOrg, deal.getCounterpartyBOrg()));
        dealLeg.setAcceptedBidOfferMode(acceptedBidOfferMode);
        dealLeg.setCurrencyPair(currencyPair.toString());
        dealLeg.setCurrency1(trade.getBaseCurrency());
        dealLeg.setCurrency2(trade.getTermCurrency());
        dealLeg.setBuyingCurrency1(tradeLeg.isBuyingBaseCurrency());

        // Decides which side holds the dealt amount. Example: for EUR/USD with USD 1,000,000 dealt
        // and EUR 900,000 settled, currency1 gets 900,000 and currency2 gets 1,000,000.
        boolean isCcy1Dealt = trade.getDealtCurrency().equals(trade.getBaseCurrency());

        dealLeg.setDealtCurrency1(isCcy1Dealt);
        dealLeg.setValueDate(DateTimeFactory.newDate(new Date(tradeLeg.getValueDate())));
        // The tenor comes from the match event's leg, not from the trade leg.
        dealLeg.setTenor(trade.getMatchEvent().getMatchEventLeg().getTenor());
        dealLeg.setForwardPoints(tradeLeg.getForwardPoints());

        if (isCcy1Dealt)
        {
            dealLeg.setCurrency1Amount(trade.getDealtAmount());
            dealLeg.setCurrency2Amount(trade.getSettledAmount());
        }
        else
        {
            dealLeg.setCurrency1Amount(trade.getSettledAmount());
            dealLeg.setCurrency2Amount(trade.getDealtAmount());
        }

        // The trade's spot rate is stored as both the all-in rate and the spot rate, and forward
        // points are kept separately on the leg.
        double spotRate = trade.getSpotRate();

        dealLeg.setRate(spotRate);

        dealLeg.setSpotRate(spotRate);

        // Every leg built here is classified as a spot leg.
        dealLeg.setLegClassification(ISUtilImpl.TRDLEG_SPOT_CLSF);

        deal.setFXDealLeg(dealLeg);
        //Setting dealRequest
        dealRequest.setRequestId(order.getTransactionId());
        // The request is linked to the trade, and its request id is the order's transaction id.
        dealRequest.setTradeId(trade.get_id());
        dealRequest.setMessageId(order.getSourceMessageId());
        dealRequest.setCustomerLimit(order.getOrderAmount());
        // Order type name to request classification; the order is known to be non-null here, so
        // the helper's null branch does not apply.
        dealRequest.setRequestClassification(getRequestClassification(trade));
        dealRequest.setExternalRequestId(order.getClientReferenceId());
        // The match event's market snapshot is converted to the older snapshot form before it is
        // stored as context.
        dealRequest.setDealContextInfo(MarketSnapshotUtil.convertToOldSnapshot(trade.getMatchEvent().getMarketSnapshot()));

        // Links request and deal both ways so that either one can reach the other.
        dealRequest.setDeal(deal);
        deal.setDealRequest(dealRequest);
        String externalRequestId = order.getClientReferenceId();
        if (externalRequestId != null) {
            dealRequest.setExternalRequestId(externalRequestId);
        }

        // Covered-trade data is optional; the user and the covered deal id are each copied only
        // when present.
        CoveredTradeDescriptor ctdsc = trade.getCoveredTrade();
        if (ctdsc != null) {
            if (ctdsc.getUser() != null) {
                deal.setCoveredDealUser(ctdsc.getUser());
            }
            if (ctdsc.getTradeRef() != null) {
                deal.setCoveredDealId(ctdsc.getTradeRef().getUid());
            }
        }
        // Both the covered order request and its reference must be present before the covered
        // order id is set.
        if ((order.getCoveredOrderRequest() != null) && (order.getCoveredOrderRequest().getOrderRequestRef() != null)) {
            deal.setCoveredDealOrderId(order.getCoveredOrderRequest().getOrderRequestRef().getUid());
        }

        // The stop-loss trigger type is stored by its enum name.
        if (order.getStopLossTriggerType() != null) {
            deal.setStopLossTriggerType(order.getStopLossTriggerType().name());
        }

        // With no order trigger, the trigger rate is stored as 0 and the initial trigger rate is
        // left unset.
        double triggerRate = 0;
        if (order.getOrderTrigger() != null) {
            OrderTrigger trigger = order.getOrderTrigger();
            deal.setInitialTriggerRate(trigger.getOriginalTriggerRate());
            triggerRate = trigger.getTriggerRate();
        }
        deal.setTriggerRate(triggerRate);

        // The deal belongs to a sales dealer when the user's organization short name differs,
        // ignoring case, from the ordering organization's. A null user org short name never
        // counts, but a null order org short name with a non-null user org does.
        String userOrg = order.getUser().getOrganization().getShortName();
        String reqOrg = order.getOrganization().getShortName();
        boolean isSalesDealerUser = userOrg != null && !userOrg.equalsIgnoreCase(reqOrg);
        if (isSalesDealerUser) {
            //Sales Dealer in view of preserving Maker attributes
            deal.setNamespace(order.getNamespace());
            // Deal and request both move to the order's namespace, replacing the trade namespace
            // set earlier.
            dealRequest.setNamespace(order.getNamespace());
        }

        // Execution date and timestamp are built from the same epoch millisecond value.
        deal.setExecutionDate(new Date(trade.getExecutionTime()));
        deal.setExecutionTimestamp(new Timestamp(trade.getExecutionTime()));

        // The order's own id and transaction id are stored beside the request id set earlier.
        deal.setServerManagedOrder(order.isServerManaged());
        // store order & order transaction identifiers
        deal.setOrderId(order.get_id());
        deal.setOrderTransactionId(order.getTransactionId());

        // Cover trade ids are passed over as returned by the trade; after this, the time-to-live
        // is set only when the leg has a value date.
        deal.setCoverTradeIds(trade.getCoverTradeIds());

        //set TimeToLive attribute
        if (dealLeg.getValueDate() != null)
            setSpacesTTL(deal, dealLeg.getValueDate().asJdkDate());
        // Return
        return deal;
    }

    /**
     * A null buy/sell mode makes the switch throw NullPointerException, so the request leg must
     * always have a mode.
     */
    private int getBidOfferMode(SingleLegTrade trade)
    {
        OrderRequest.RequestLeg.BuySellMode mode = trade.getOrderRequest().getRequestLeg().getBuySellMode();

        switch (mode) {
            case BUY:
                return 2;
            case SELL:
                return 0;
            default:
                return -1;
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Deal dealVerified(final SingleLegTrade trade, final Deal deal, String event) {
        // Refreshes an existing deal from the verified trade; amounts, rate and value date come
        // from the trade leg, not from the trade as in dealCreate.
        TradeLeg tradeLeg = trade.getTradeLeg();

        deal.setTransactionId(trade.get_id());
        setCommonAttributesOnDeal(deal, trade);
        // The deal must be an FXSingleLegDeal, or this cast throws ClassCastException.
        FXSingleLegDeal fxDeal = (FXSingleLegDeal) deal;
        FXDealLeg dealLeg = fxDeal.getFXDealLeg();
        // The counterparty B trade id comes from the trade's external reference. When it is null,
        // only an error is logged; when the trading party's organization is a broker, it is not
        // stored.
        String cptyBTradeId = trade.getExternalReferenceId();
        if(cptyBTradeId == null) {
            log.error("SpacesDealFacadeC.dealVerified :: CounterpartyBTradeId is NULL for Deal " + trade.get_id());
        } else
            if(!trade.getTradingParty().getLegalEntityOrganization().isBroker())
                deal.setCounterpartyBTradeId(cptyBTradeId);

        boolean isCcy1Dealt = trade.getDealtCurrency().equals(trade.getBaseCurrency());

        if (isCcy1Dealt) {
            dealLeg.setCurrency1Amount(tradeLeg.getDealtAmount());
            dealLeg.setCurrency2Amount(tradeLeg.getSettledAmount());
        } else {
            dealLeg.setCurrency1Amount(tradeLeg.getSettledAmount());
            dealLeg.setCurrency2Amount(tradeLeg.getDealtAmount());
        }

        double rate = tradeLeg.getSpotRate();


        dealLeg.setRate(rate);
        dealLeg.setSpotRate(rate);
        // The value date is replaced first because the time-to-live below is computed from it.
        dealLeg.setValueDate(DateTimeFactory.newDate(new Date(tradeLeg.getValueDate())));

        deal.setCounterpartyB(trade.getTradingParty().getLegalEntity());
        // Moves the deal to verified once the amounts, rate and counterparty are refreshed.
        getStateFacade(deal).setVerified();

        // Only the timestamp is refreshed here; the execution date from creation stays as it was.
        deal.setExecutionTimestamp(new Timestamp(trade.getExecutionTime()));

        setSpacesTTL(deal, dealLeg.getValueDate().asJdkDate());

        return deal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Deal dealNet(final SingleLegTrade trade, final Deal deal, String event) {
        // Applies the same field updates as dealVerified but moves the deal to the net state
        // instead.
        TradeLeg tradeLeg = trade.getTradeLeg();

        deal.setTransactionId(trade.get_id());
        setCommonAttributesOnDeal(deal, trade);
        FXSingleLegDeal fxDeal = (FXSingleLegDeal) deal;
        FXDealLeg dealLeg = fxDeal.getFXDealLeg();
        String cptyBTradeId = trade.getExternalReferenceId();
        if(cptyBTradeId == null) {
            log.error("SpacesDealFacadeC.dealVerified :: CounterpartyBTradeId is NULL for Deal " + trade.get_id());
        } else
            if(!trade.getTradingParty().getLegalEntityOrganization().isBroker())
                deal.setCounterpartyBTradeId(cptyBTradeId);
        SingleLegOrder order = trade.getOrderRequest();

        boolean isCcy1Dealt = trade.getDealtCurrency().equals(trade.getBaseCurrency());

        if (isCcy1Dealt) {
            dealLeg.setCurrency1Amount(tradeLeg.getDealtAmount());
            dealLeg.setCurrency2Amount(tradeLeg.getSettledAmount());
        } else {
            dealLeg.setCurrency1Amount(tradeLeg.getSettledAmount());
            dealLeg.setCurrency2Amount(tradeLeg.getDealtAmount());
        }
        double rate = tradeLeg.getSpotRate();
        dealLeg.setRate(rate);
        dealLeg.setSpotRate(rate);
        dealLeg.setValueDate(DateTimeFactory.newDate(new Date(tradeLeg.getValueDate())));

        deal.setCounterpartyB(trade.getTradingParty().getLegalEntity());
        // Net state is set only after the leg fields are refreshed.
        getStateFacade(deal).setNet();

        deal.setExecutionTimestamp(new Timestamp(trade.getExecutionTime()));

        setSpacesTTL(deal, dealLeg.getValueDate().asJdkDate());

        return deal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dealCancelled(final SingleLegTrade trade, final Deal deal, String event) {
        // A null deal is ignored, so a cancel event without a deal does nothing.
        if (deal != null) {
            deal.setTransactionId(trade.get_id());
            deal.setCounterpartyA(deal.getCounterpartyA());
            getStateFacade(deal).setCancelled();
            // The trade's execution time serves as the cancel time, for both the date and the
            // timestamp.
            long cancelTime = trade.getExecutionTime();
            deal.setExecutionDate(new Date(cancelTime));
            deal.setExecutionTimestamp(new Timestamp(cancelTime));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dealNetted(final SingleLegTrade trade, final Deal deal, String event) {
        // Same as dealCancelled but moves the deal to the netted state; a null deal is ignored.
        if (deal != null) {
            deal.setTransactionId(trade.get_id());
            deal.setCounterpartyA(deal.getCounterpartyA());
            getStateFacade(deal).setNetted();
            long cancelTime = trade.getExecutionTime();
            deal.setExecutionDate(new Date(cancelTime));
            deal.setExecutionTimestamp(new Timestamp(cancelTime));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FXSingleLegDeal cloneDeal(FXSingleLegDeal deal) {
        // Copies the listed fields into a new deal. Id, namespace, state, covered-deal fields,
        // reject reason and counterparty B trade id are not copied, so createMakerDeal sets the
        // ones it needs afterwards.
        FXSingleLegDeal makerDeal = FXDealingFactory.newFXSingleLegDeal();

        makerDeal.setTransactionId(deal.getTransactionId());
        makerDeal.setTradeDate(deal.getTradeDate());
        makerDeal.setCounterpartyA(deal.getCounterpartyA());
        makerDeal.setCounterpartyATradeId(deal.getCounterpartyATradeId());
        makerDeal.setDelayed(deal.isDelayed());
        makerDeal.setCounterpartyB(deal.getCounterpartyB());
        makerDeal.setTradeClassification(deal.getTradeClassification());
        makerDeal.setTaker(deal.isTaker());
        makerDeal.setUser(deal.getUser());
        makerDeal.setReportingCurrency(deal.getReportingCurrency());
        makerDeal.setExternalRequestId(deal.getExternalRequestId());
        makerDeal.setStopLossTriggerType(deal.getStopLossTriggerType());
        makerDeal.setInitialTriggerRate(deal.getInitialTriggerRate());
        makerDeal.setTriggerRate(deal.getTriggerRate());
        makerDeal.setExecutionDate(deal.getExecutionDate());
        makerDeal.setExecutionTimestamp(deal.getExecutionTimestamp());
        makerDeal.setServerManagedOrder(deal.isServerManagedOrder());
        makerDeal.setOrderId(deal.getOrderId());
        makerDeal.setOrderTransactionId(deal.getOrderTransactionId());
        makerDeal.setMaskedLP(deal.getMaskedLP());
        makerDeal.setUPI(deal.getUPI());
        makerDeal.setCounterpartyALEI(deal.getCounterpartyALEI());
        makerDeal.setCounterpartyBLEI(deal.getCounterpartyBLEI());
        makerDeal.setSEF(deal.isSEF());

        // As in dealCreate, the new order carries only the order id.
        FXSingleLegOrder origOrder = FXDealingFactory.newFXSingleLegOrder();

        origOrder.setOrderId(deal.getOrderId());
        makerDeal.setOrder(origOrder);

        //Setting dealRequest
        DealRequest dealRequest = deal.getDealRequest();
        // A new request is made rather than sharing the taker's, and it is linked back to the
        // maker deal.
        DealRequest makerDealRequest = FXDealingFactory.newFXSingleLegDealRequest();

        makerDeal.setDealRequest(makerDealRequest);
        makerDealRequest.setDeal(makerDeal);
        makerDealRequest.setRequestId(dealRequest.getRequestId());
        makerDealRequest.setTradeId(dealRequest.getTradeId());
        makerDealRequest.setMessageId(dealRequest.getMessageId());
        makerDealRequest.setCustomerLimit(dealRequest.getCustomerLimit());
        makerDealRequest.setRequestClassification(dealRequest.getRequestClassification());
        makerDealRequest.setExternalRequestId(dealRequest.getExternalRequestId());
        makerDealRequest.setDealContextInfo(dealRequest.getDealContextInfo());
        makerDealRequest.setExternalRequestId(dealRequest.getExternalRequestId());
        // The request keeps the taker request's namespace, while the maker deal's namespace is set
        // later by createMakerDeal.
        makerDealRequest.setNamespace(dealRequest.getNamespace());

        //Setting DealLeg
        FXDealLeg makerDealLeg = FXDealingFactory.newFXDealLeg();
        FXDealLeg dealLeg = deal.getFXDealLeg();

        // The leg is attached before its fields are filled; each field is copied from the taker
        // leg as is and flipped later.
        makerDeal.setFXDealLeg(makerDealLeg);
        makerDealLeg.setAcceptedBidOfferMode(dealLeg.getAcceptedBidOfferMode());
        makerDealLeg.setCurrencyPair(dealLeg.getCurrencyPair());
        makerDealLeg.setCurrency1(dealLeg.getCurrency1());
        makerDealLeg.setCurrency2(dealLeg.getCurrency2());
        makerDealLeg.setBuyingCurrency1(dealLeg.isBuyingCurrency1());
        makerDealLeg.setDealtCurrency1(dealLeg.isDealtCurrency1());
        makerDealLeg.setValueDate(dealLeg.getValueDate());
        makerDealLeg.setTenor(dealLeg.getTenor());
        makerDealLeg.setCurrency1Amount(dealLeg.getCurrency1Amount());
        makerDealLeg.setCurrency2Amount(dealLeg.getCurrency2Amount());
        makerDealLeg.setRate(dealLeg.getRate());
        makerDealLeg.setSpotRate(dealLeg.getSpotRate());
        makerDealLeg.setForwardPoints(dealLeg.getForwardPoints());
        makerDealLeg.setFxRateConvention(dealLeg.getFxRateConvention());
        makerDealLeg.setLegClassification(dealLeg.getLegClassification());

        //copy TTL from taker's deal
        makerDeal.setTimeToLive(deal.getTimeToLive());

        // The time-to-live copied just above keeps the maker deal expiring together with the taker
        // deal.
        return makerDeal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FXSingleLegDeal createMakerDeal(Deal deal, SingleLegTrade trade) {
        // Steps must run in this order: clone, set created state, new id, maker namespace and
        // user, flip side fields, then swap counterparties.
        FXSingleLegDeal makerDeal = cloneDeal((FXSingleLegDeal)deal);

        getStateFacade(makerDeal).setCreated();
        // The maker id uses the trading party's organization short name in place of the namespace,
        // so it differs from the taker id.
        makerDeal.set_id(getMakerID(trade));
        //Sales Dealer in view of preserving Maker attributes
        Namespace ns = trade.getTradingParty().getLegalEntityOrganization().getNamespace();
        // Namespace and namespace name both come from the trading party's legal entity
        // organization.
        makerDeal.setNamespace(ns);
        makerDeal.setNamespaceName(ns.getShortName());

        makerDeal.setUser(trade.getMakerUser());

        // Flips only the taker flag, the bid/offer mode and the LEIs; counterparties are handled
        // by setMakerCpty.
        flipMakerAttributes(makerDeal);

        // Counterparties copied from the taker deal are replaced with the swapped pair.
        setMakerCpty(makerDeal, trade);
        return makerDeal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void flipMakerAttributes(FXSingleLegDeal takerDeal) {
        // Changes the deal in place rather than returning a copy.
        takerDeal.setTaker(!takerDeal.isTaker());
        FXDealLeg dealLeg = takerDeal.getFXDealLeg();
        // Only 0 and 2 are swapped; any other mode, such as -1 from getBidOfferMode, stays
        // unchanged. Example: a taker BUY with mode 2 gives the maker mode 0.
        int bidOfferMode = dealLeg.getAcceptedBidOfferMode();
        if(bidOfferMode == 0)
            dealLeg.setAcceptedBidOfferMode(2);
        else if(bidOfferMode == 2)
            dealLeg.setAcceptedBidOfferMode(0);
        // The two LEIs are swapped through locals so that neither value is lost.
        String ALEI = takerDeal.getCounterpartyALEI();
        String BLEI = takerDeal.getCounterpartyBLEI();
        takerDeal.setCounterpartyALEI(BLEI);
        takerDeal.setCounterpartyBLEI(ALEI);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setMakerCpty(Deal makerDeal, SingleLegTrade trade) {
        // The trade's legal entity becomes counterparty B and the trading party becomes A, the
        // reverse of dealCreate.
        makerDeal.setCounterpartyB(trade.getLegalEntity());
        makerDeal.setCounterpartyA(trade.getTradingParty().getLegalEntity());


        // Unlike dealVerified, there is no broker check here, and a null reference leaves the
        // copied value unchanged.
        String cptyBTradeId = trade.getExternalReferenceId();
        if(cptyBTradeId != null)
            makerDeal.setCounterpartyBTradeId(cptyBTradeId);
    }


    /**
     * Joins trade id, order request id, namespace short name, current millis and the next counter
     * value with underscores. Example: T1, R1, N, time M and counter 5 give T1_R1_N_M_5.
     */
    public String get_id(SingleLegTrade trade) {

        // The counter starts at 0 and is shared with getMakerID, so ids from one JVM differ even
        // within the same millisecond.
        StringBuilder sb = new StringBuilder(trade.get_id())
                .append("_").append(trade.getOrderRequestId())
                .append("_").append(trade.getNamespace().getShortName())
                .append("_").append(System.currentTimeMillis())
                .append("_").append(sequenceForMongo.incrementAndGet());

        return sb.toString();
    }

    /**
     * Same layout as get_id, with the trading party's organization short name in the third
     * position.
     */
    public String getMakerID(SingleLegTrade trade) {

        StringBuilder sb = new StringBuilder(trade.get_id())
                .append("_").append(trade.getOrderRequestId())
                .append("_").append(trade.getTradingParty().getLegalEntityOrganization().getShortName())
                .append("_").append(System.currentTimeMillis())
                .append("_").append(sequenceForMongo.incrementAndGet());

        return sb.toString();
    }


    /**
     * Sets TimeToLive attribute for deal
     *
     * @param orgDeal
     * @param referenceDate
     */
    public void setSpacesTTL(Deal orgDeal, Date referenceDate) {
        // An expiration of 0 days turns the time-to-live off, and so does a null reference date;
        // in both cases any existing value stays.
        int ttlInDays = ISFactory.getInstance().getISMBean().getDealOrderExpirationDays();
        if (ttlInDays != 0 && referenceDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(referenceDate);
            // Adds calendar days in the JVM default time zone. Example: a value date plus 30 days
            // gives a date 30 calendar days later.
            cal.add(Calendar.DATE, ttlInDays);
            Date ttlDate = cal.getTime();
            orgDeal.setTimeToLive(ttlDate); // add TTL attribute value
        }
    }

    /**
     * Set attributes common for all kinds of new Deals.
     *
     * @param deal
     * @param trade
     */
    protected void setCommonAttributesOnDeal(Deal deal, SingleLegTrade trade) {
        // Refreshes the masked provider name, UPI, both LEIs and the SEF flag from the trade;
        // called on create, verify, net and reject.
        deal.setMaskedLP(trade.getMatchEvent().getQuoteForTradeRequest().
                getMaskedName());
        deal.setUPI(trade.getUPI());
        deal.setCounterpartyALEI(trade.getCounterpartyALEI());
        deal.setCounterpartyBLEI(trade.getCounterpartyBLEI());
        deal.setSEF(trade.isSEF());
    }

    private RequestClassification getRequestClassification(SingleLegTrade trade)
    {
        // Returns null when the trade has no order request.
        RequestClassification clsfn = null;
        if(trade.getOrderRequest()!=null)
        {
        	// The order type's enum name is the lookup key for the classification.
        	clsfn=isutil.getRequestClassification(trade.getOrderRequest().getType().name());
        }

    	return clsfn;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dealRejected(final SingleLegTrade trade, final Deal deal, String event) {
        // A null deal is ignored. Unlike verify and net, this path leaves the transaction id and
        // the time-to-live unchanged.
        if (deal != null) {
            TradeLeg tradeLeg = trade.getTradeLeg();
            setCommonAttributesOnDeal(deal, trade);

            FXSingleLegDeal fxDeal = (FXSingleLegDeal) deal;
            FXDealLeg dealLeg = fxDeal.getFXDealLeg();
            String cptyBTradeId = trade.getExternalReferenceId();
            if(cptyBTradeId == null) {
                log.error("SpacesDealFacadeC.dealRejected :: CounterpartyBTradeId is NULL for Deal " +
                          trade.get_id());
            } else
                if(!trade.getTradingParty().getLegalEntityOrganization().isBroker())
                    deal.setCounterpartyBTradeId(cptyBTradeId);
            // The reject reason is stored before the amounts and the state change.
            deal.setRejectReason(trade.getRejectionReason());

            deal.setCounterpartyB(trade.getTradingParty().getLegalEntity());

            boolean isCcy1Dealt = trade.getDealtCurrency().equals(trade.getBaseCurrency());

            if (isCcy1Dealt) {
                dealLeg.setCurrency1Amount(tradeLeg.getDealtAmount());
                dealLeg.setCurrency2Amount(tradeLeg.getSettledAmount());
            } else {
                dealLeg.setCurrency1Amount(tradeLeg.getSettledAmount());
                dealLeg.setCurrency2Amount(tradeLeg.getDealtAmount());
            }

            double rate = tradeLeg.getSpotRate();

            dealLeg.setRate(rate);
            dealLeg.setSpotRate(rate);
            dealLeg.setValueDate(DateTimeFactory.newDate(new Date(tradeLeg.getValueDate())));
            long rejectTime = trade.getExecutionTime();

            // The state becomes rejected, and the trade's execution time is used as the rejection
            // time.
            getStateFacade(deal).setRejected();
            deal.setExecutionDate(new Date(rejectTime));
            deal.setExecutionTimestamp(new Timestamp(rejectTime));
            // Rejected deals are marked as not for display.
            deal.setDisplayEnabled(false);
        }
    }
}
