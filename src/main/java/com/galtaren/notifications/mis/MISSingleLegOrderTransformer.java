/*
 * Converts an in-memory single-leg order into the persistent RequestC record that is stored in the
 * SQL database. A caller first obtains the record with getPersistentRequestRecord, which returns a
 * new RequestC for a submit event or the cached record for any other event code, and may register
 * read-only classes on its transaction. It then calls transform. transform uses the same
 * insert-or-update rule, copies the scalar fields, and runs a fixed sequence of private helpers
 * that map state, price, flags, event times, time in force, classification, execution
 * instructions, strategy, contingency and preferred providers onto the record. On update, the
 * state and price helpers reuse objects already attached to the record and throw
 * NullPointerException when those objects are absent.
 */
package com.galtaren.notifications.mis;

import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CounterpartyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitClassificationC;
import com.galtaren.finance.creditLimit.CreditLimitRuleC;
import com.galtaren.finance.creditLimit.CreditLimitRuleSetC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.creditLimit.CreditUtilizationCalculatorC;
import com.galtaren.finance.creditLimit.CreditUtilizationEventC;
import com.galtaren.finance.creditLimit.DailyCreditLimitRuleC;
import com.galtaren.finance.creditLimit.DailyCreditUtilizationC;
import com.galtaren.finance.creditLimit.SingleCreditLimitRuleC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.dealing.OrderC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXDealingPriceElement;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXBusinessCalendarC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSettlementDateRuleC;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.is.common.util.MarketSnapshotUtil;
import com.galtaren.is.finance.businessCenter.EndOfDayService;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.ExecutionInstructions;
import com.galtaren.model.dealing.OrderCancellationCode;
import com.galtaren.model.dealing.OrderContingency;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.OrderRequestEventTimes;
import com.galtaren.model.dealing.OrderStrategy;
import com.galtaren.model.dealing.OrderTrigger;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.State;
import com.galtaren.model.dealing.TimeInForce;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.SetPropertyActionC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.spaces.notification.NotificationSerializationException;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipClassificationC;
import com.galtaren.user.UserC;
import com.galtaren.workflow.ChangeSetC;
import com.galtaren.workflow.RequestWorkflowStateMapDependentC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowFactory;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Transforms a <i>single leg</i> request order to its persistent form before it can be stored
 * to the SQL database.
 */
public class MISSingleLegOrderTransformer {
    
    private static final Log LOG = LogFactory.getLog(MISSingleLegOrderTransformer.class);

    
    /**
     * Holds records that were already stored; getPersistentRequestRecord looks them up by
     * namespace and order id when an update arrives.
     */
    private final MISRequestExpirableCache requestExpirableCache;

    /**
     * Instantiates a new MIS single leg order transformer.
     *
     * @param requestExpirableCache to be used
     */
    public MISSingleLegOrderTransformer(MISRequestExpirableCache requestExpirableCache) {
        this.requestExpirableCache = requestExpirableCache;
    }
    
    /**
     * Both getPersistentRequestRecord and transform call this, so they always agree on insert
     * versus update. Every code except EVENT_ESP_ORDER_SUBMIT counts as an update, including a
     * null code, because null is not equal to the submit constant.
     */
    private boolean isUpdate(ApplicationEventCodes appEventCode) {
        // If EVENT_ESP_ORDER_SUBMIT then is always a new order otherwise is an update
        if (appEventCode == ApplicationEventCodes.EVENT_ESP_ORDER_SUBMIT) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Gets the persistent request record. If the request is an update to an existing
     * order then an existing {@code RequestC} instance is retrieved from the request cache.
     * Otherwise (i.e. the request is <i>new</i>) a new {@code RequestC}
     * instance is created.
     *
     * @param namespace of the request order
     * @param orderId of the request order
     * @param appEventCode of the application event that is processing the request order
     * @param performanceMetrics
     * @return the latest request record for an order
     * @throws PersistenceException if an update has no prior record
     */
    public RequestC getPersistentRequestRecord(String namespace, String orderId, ApplicationEventCodes appEventCode,
            MISPerformanceMetrics performanceMetrics)
            throws PersistenceException {
        // On update the record must already be in the cache, because transform in update mode
        // reads the record's existing workflow state and price. The performance metrics object is
        // only passed through to the cache lookup.
        if (isUpdate(appEventCode)) {
            RequestC req = requestExpirableCache.get(namespace, orderId, performanceMetrics);
            if (req != null) {
                // return the object from the prior read
                return req;
            }
            // A cache miss on update is logged and then reported as a PersistenceException with no
            // message, so the caller never reaches transform with an empty record.
            LOG.error("No prior record in database, orderId=" + orderId + " update appEventCode=" + appEventCode.toString());
            throw new PersistenceException();
        }
        else {
            // Create new persistent order
            return new RequestC();
        }
    }

    /**
     * Registers the classes that the transaction treats as read-only.
     *
     * @param tx
     */
    public void addReadOnlyClasses(IdcTransaction tx) {
        // Each call tells the transaction to treat instances of that class as read-only. The list
        // contains the JDK Date and Timestamp types alongside the domain classes, and it is kept
        // in alphabetical order of simple name. RequestC, the record this class writes, is not in
        // the list.
        tx.addReadOnlyClass(BusinessCenterC.class);
        tx.addReadOnlyClass(ChangeSetC.class);
        tx.addReadOnlyClass(CounterpartyC.class);
        tx.addReadOnlyClass(CounterpartyCreditLimitRuleC.class);
        tx.addReadOnlyClass(CreditLimitClassificationC.class);
        tx.addReadOnlyClass(CreditLimitRuleC.class);
        tx.addReadOnlyClass(CreditLimitRuleSetC.class);
        tx.addReadOnlyClass(CreditUtilizationC.class);
        tx.addReadOnlyClass(CreditUtilizationCalculatorC.class);
        tx.addReadOnlyClass(CreditUtilizationEventC.class);
        tx.addReadOnlyClass(CurrencyC.class);
        tx.addReadOnlyClass(DailyCreditLimitRuleC.class);
        tx.addReadOnlyClass(DailyCreditUtilizationC.class);
        tx.addReadOnlyClass(Date.class);
        tx.addReadOnlyClass(DisplayPreferenceC.class);
        tx.addReadOnlyClass(ExternalSystemC.class);
        tx.addReadOnlyClass(FXBusinessCalendarC.class);
        tx.addReadOnlyClass(FXMarketDataElementC.class);
        tx.addReadOnlyClass(FXMarketDataSetC.class);
        tx.addReadOnlyClass(FXRateBasisC.class);
        tx.addReadOnlyClass(FXRateConventionC.class);
        tx.addReadOnlyClass(FXSettlementDateRuleC.class);
        tx.addReadOnlyClass(IdcDateTime.class);
        tx.addReadOnlyClass(LegalEntityC.class);
        tx.addReadOnlyClass(NamespaceC.class);
        tx.addReadOnlyClass(NamespaceGroupC.class);
        tx.addReadOnlyClass(OrderC.class);
        tx.addReadOnlyClass(OrganizationC.class);
        tx.addReadOnlyClass(OrganizationRelationshipClassificationC.class);
        tx.addReadOnlyClass(QuoteC.class);
        tx.addReadOnlyClass(QuoteClassificationC.class);
        tx.addReadOnlyClass(RequestClassificationC.class);
        tx.addReadOnlyClass(RuleC.class);
        tx.addReadOnlyClass(RuleSetC.class);
        tx.addReadOnlyClass(SetPropertyActionC.class);
        tx.addReadOnlyClass(SettlementDateRuleC.class);
        tx.addReadOnlyClass(SingleCreditLimitRuleC.class);
        tx.addReadOnlyClass(StateC.class);
        tx.addReadOnlyClass(Timestamp.class);
        tx.addReadOnlyClass(TradeClassificationC.class);
        tx.addReadOnlyClass(TradeLegClassificationC.class);
        tx.addReadOnlyClass(TradingPartyC.class);
        tx.addReadOnlyClass(UserC.class);
    }

    /**
     * Transforms a <i>single leg</i> request order to its persistent form.
     *
     * @param req persistent single leg order
     * @param singleLegOrder non-persistent single leg order
     * @param appEventCode of the application event that is processing the request order
     * @throws Exception arising from the transformation
     */
    public void transform(RequestC req, SingleLegOrder singleLegOrder, ApplicationEventCodes appEventCode)
            throws Exception {
        
        // appEventCode.toString() is called here, so a null event code fails with
        // NullPointerException before any field of req is written.
        LOG.info(singleLegOrder.getClass().getName() + " ==> " +
                req.getClass().getName() + " orderId=" + singleLegOrder.get_id() +
                " appEventCode=" + appEventCode.toString());

        // Is this creating a new order or updating an existing order?
        boolean update = isUpdate(appEventCode);

        // Set new order fields - those that are only inserted and never updated
        if (!update) {
            // These steps run only on insert. They clear the transient, facade-transient,
            // transient and sticky properties before the order id is set. The order id is written
            // only here and is never changed by an update.
            req.resetTransients();
            req.resetFacadeTransients();
            req.resetTransientProperties();
            req.resetStickyProperties();
            req.setOrderId(singleLegOrder.get_id());
        }
        
        // Set insert and update fields 
        req.setNamespace(singleLegOrder.getNamespace());

        // The status is always stored as 'A'
        req.setStatus('A');  
        
        // From here on, each field is copied on both insert and update and overwrites whatever
        // value the record held.
        req.setVirtualServer(singleLegOrder.getVirtualServer());
        // The created time, created business date and modified time arrive as millisecond longs.
        // The business date goes through java.util.Date and then DateTimeFactory to become an
        // IdcDate.
        req.setCreatedTimestamp(new Timestamp(singleLegOrder.getCreatedTime()));
        req.setCreatedBusinessDate(DateTimeFactory.newDate(new Date(singleLegOrder.getCreatedBusinessDate())));
        req.setModifiedDate(new Date(singleLegOrder.getModifiedTime()));   
        req.setCoveredOrderId(singleLegOrder.getCoveredOrderId());        
        req.setOriginatingOrderId(singleLegOrder.getOriginatingOrderId());             
        req.setCorelationId(singleLegOrder.getCorrelationId());               
        req.setCurrencyPair(singleLegOrder.getCurrencyPair());             
        req.setUser(singleLegOrder.getUser());           
        req.setLegalEntity(singleLegOrder.getLegalEntity());         
        // The cast keeps only the low 16 bits of the execution flags value.
        req.setExecutionFlags((short) singleLegOrder.getExecutionFlags());
        // The order's snapshot is converted by MarketSnapshotUtil.convertToOldSnapshot before it
        // is stored.
        req.setMarketSnapshot(MarketSnapshotUtil.convertToOldSnapshot(singleLegOrder.getMarketSnapshot()));        
        req.setExpiryTime(new Timestamp(singleLegOrder.getExpireTime()));
        req.setTradeChannel(singleLegOrder.getChannel());
        // The persistent flag is written here unconditionally and written again by
        // transformOrderFlags whenever any order flag is set.
        req.setPersistentOrder(singleLegOrder.isPersist());
        req.setCancelledBy(singleLegOrder.getCancelledBy());
        req.setTransactionID(singleLegOrder.getTransactionId());
        // The client reference id is stored as the record's external request id.
        req.setExternalRequestId(singleLegOrder.getClientReferenceId());
        
        req.setIsOrderPassive(singleLegOrder.getIsOrderPassive());
        
        // The organization is mandatory. A null value throws after the fields above have already
        // been written to req, so the record is left partly updated.
        Organization org = singleLegOrder.getOrganization();
        if(org == null) {
            throw new NullPointerException("org");
        }
        req.setOrganization(org);

        // A null cancellation code leaves any code already on the record unchanged.
        OrderCancellationCode cancellationCode = singleLegOrder.getCancellationCode();
        if (cancellationCode != null) {
            req.setCancellationCode(cancellationCode.getCode());         
        }
      
        // The helpers run in this fixed order. transformState must run first, because it reads the
        // record's current workflow state before replacing it. An exception from any helper leaves
        // the later groups of fields unset on this pass.
        transformState(singleLegOrder, req, update);
        transformPrice(singleLegOrder, req, update);
        transformOrderFlags(singleLegOrder, req);
        transformEventTimes(singleLegOrder, req, update);
        transformTimeInForce(singleLegOrder, req);
        transformClassification(singleLegOrder, req);
        transformExecutionInstructions(singleLegOrder, req);
        transformOrderStrategy(singleLegOrder, req, update);
        transformOrderContingency(singleLegOrder, req);
        transformPreferredProviders(singleLegOrder, req);
    }

    /**
     * On insert, attaches a new workflow map that holds the initial state. On update, builds a new
     * map whose last state is the record's current state and whose state is mapped from the
     * order's State name. For example, an order named RSEXECUTED gets the accepted-verified state,
     * and the previous state is kept as its last state.
     */
    private void transformState(SingleLegOrder singleLegOrder, RequestC req, boolean update)
            throws NullPointerException, PersistenceException {
        // The MBean supplies the workflow state objects that every branch below assigns.
        RequestStateMBean requestStateMBean = DealingFacadeFactory.getRequestStateMBean();
        RequestWorkflowStateMapDependentC reqState = WorkflowFactory.newRequestWorkflowStateMapDependent();
        if (!update) {
            reqState.setState(requestStateMBean.getInitialState());
            req.setWorkflowStateMap(reqState);
            return;
        }
        // The record's previous workflow state becomes the last state.
        reqState.setLastState(req.getWorkflowStateMap().getState());
        // A null order state throws after the new map is built but before it is attached, so the
        // record keeps its old map.
        State singleLegOrderState = singleLegOrder.getState();
        if(singleLegOrderState == null) {
            throw new NullPointerException("singleLegOrderState");
        }
        switch (singleLegOrderState.getName()) {
            case RSINIT:
                reqState.setState(requestStateMBean.getInitialState());
                break;
            case RSACTIVE:
                reqState.setState(requestStateMBean.getActiveState());
                break;
            case RSDECLINED:
                reqState.setState(requestStateMBean.getDeclinedState());
                break;
            case RSCANCELLED:
                reqState.setState(requestStateMBean.getCancelledState());
                break;
            case RSEXECUTED:
                reqState.setState(requestStateMBean.getAcceptedVerifiedState());
                break;
            case RSPARTIAL:
                reqState.setState(requestStateMBean.getPartialState());
                break;
            case RSEXCEPTION:
                reqState.setState(requestStateMBean.getExceptionState());
                break;
            case RSSUSPENDED:
                reqState.setState(requestStateMBean.getSuspendedState());
                break;
            case RSEXPIRED:
                reqState.setState(requestStateMBean.getExpiredState());
                break;
            default:
                // Don't update the state
                LOG.error("Invalid state " + singleLegOrderState.getName() + ", orderId " + singleLegOrder.get_id());
                return;
        }
        // This is reached only for one of the nine mapped names, and it replaces the record's map
        // with the newly built one.
        req.setWorkflowStateMap(reqState);
    }

    /**
     * Keeps the order's price on the record under the single name "singleLeg". On update it reuses
     * the existing price, its price element and the rate for the traded side. On insert it creates
     * the price, the element and the side's rate. It then sets currencies, bid/offer mode, spot
     * rate, dealt amount, value date and trigger data. The fill figures are set on update only.
     */
    private void transformPrice(SingleLegOrder singleLegOrder, RequestC req, boolean update)
            throws NullPointerException, PersistenceException {
        // The same key is used to read the existing price on update and to store the result at the
        // end.
        String priceName = "singleLeg";
        FXLegDealingPrice origPrice;
        // This assumes prices are only one level deep
        if(update) {
            origPrice = req.getRequestPrice(priceName);
            if(origPrice == null) {
                throw new NullPointerException("origPrice");
            }
        }
        else {
            origPrice = FXDealingFactory.newFXLegDealingPrice();
        }
        
        // The registered object returned here is the one that is modified and later passed to
        // setRequestPrice. origPrice itself is never written.
        FXLegDealingPrice price = origPrice.getRegisteredObject();
        if(price == null) {
            throw new NullPointerException("price");
        }
        price.setMaxShowAmount(singleLegOrder.getMaxShowAmount());

        CurrencyPair currencyPair = singleLegOrder.getCurrencyPair();
        if(currencyPair == null) {
            throw new NullPointerException("currencyPair");
        }
        Currency dealtCurrency = singleLegOrder.getDealtCurrency();
        if(dealtCurrency == null) {
            throw new NullPointerException("dealtCurrency");
        }
        price.setDealtCurrency(dealtCurrency);
        Currency baseCurrency = currencyPair.getBaseCurrency();
        if(baseCurrency == null) {
            throw new NullPointerException("baseCurrency");
        }
        // The settled currency is the side of the pair that is not dealt, compared by short name.
        // For EUR/USD dealt in EUR, the settled currency is USD. For any dealt currency whose
        // short name differs from the base, the settled currency is EUR.
        if (baseCurrency.getShortName().equals(dealtCurrency.getShortName())) {
            price.setSettledCurrency(currencyPair.getVariableCurrency());
        } else {
            price.setSettledCurrency(currencyPair.getBaseCurrency());
        }

        OrderRequest.RequestLeg requestLeg = singleLegOrder.getRequestLeg();
        if(requestLeg == null) {
            throw new NullPointerException("requestLeg");
        }
        OrderRequest.RequestLeg.BuySellMode buySellMode = requestLeg.getBuySellMode();
        if(buySellMode == null) {
            throw new NullPointerException("buySellMode");
        }
        
        FXDealingPriceElement fxPriceElement;
        if (update) {
            fxPriceElement = price.getFXPriceElement();
            if(fxPriceElement == null) {
                throw new NullPointerException("fxPriceElement");
            }
        }
        else {
            // On insert, a new dependent element is attached to the price before its FXPrice is
            // read. The FXPrice must already exist inside the element, which the check below
            // enforces.
            fxPriceElement = FXDealingFactory.newFXDealingPriceElementDependent();
            price.setFXPriceElement(fxPriceElement);
        }

        FXPrice fxPrice = fxPriceElement.getFXPrice();
        if(fxPrice == null) {
            throw new NullPointerException("fxPrice");
        }
        // The base and variable currencies come from the order's own base and term currencies, not
        // from currencyPair above.
        fxPrice.setBaseCurrency(singleLegOrder.getBaseCurrency());
        fxPrice.setVariableCurrency(singleLegOrder.getTermCurrency());
        // SELL sets mode 2 and writes the offer rate. BUY sets mode 0 and writes the bid rate.
        // TWO_WAY only sets mode 3 and writes no rate. On insert, a new FXRateC is created for the
        // side first. On update, the record must already hold a rate for that side, or the method
        // throws.
        switch(buySellMode) {
            case SELL:
                price.setBidOfferMode(2);
                if(!update) {
                    fxPrice.setOfferFXRate(new FXRateC());
                }
                FXRate offerFXRage = fxPrice.getOfferFXRate();
                if(offerFXRage == null) {
                    throw new NullPointerException("offerFXRage");
                }
                offerFXRage.setSpotRate(singleLegOrder.getOrderSpotRate());
                break;
            case BUY:
                price.setBidOfferMode(0);
                if(!update) {
                    fxPrice.setBidFXRate(new FXRateC());
                }
                FXRate bidFXRate = fxPrice.getBidFXRate();
                if(bidFXRate == null) {
                    throw new NullPointerException("bidFXRate");
                }
                bidFXRate.setSpotRate(singleLegOrder.getOrderSpotRate());
                break;
            case TWO_WAY:
                price.setBidOfferMode(3);              
                break;
            // An unexpected mode is only logged, so the previous bid/offer mode and rates stay as
            // they were.
            default:
                LOG.error("Invalid buySellMode=" + buySellMode + ", orderId " + singleLegOrder.get_id());
                break;
        }
        // The VWAP price is stored on the request, while the dealt amount is stored on the price.
        req.setVolumeWeightedQuotePrice(requestLeg.getVwapPrice());
        price.setDealtAmount(requestLeg.getAmount());
        
        FXRateBasis fxRateBasis = singleLegOrder.getFxRateBasis();
        if(fxRateBasis == null) {
            throw new NullPointerException("fxRateBasis");
        }
        // The value date is recomputed on every pass, updates included. It comes from
        // EndOfDayService.getValueDate, using the rate basis and the created business date, which
        // is a millisecond long.
        IdcDate tradeDate = DateTimeFactory.newDate(new java.util.Date(singleLegOrder.getCreatedBusinessDate()));
        price.setValueDate(EndOfDayService.getValueDate(fxRateBasis, tradeDate));
       
        price.setStopLossTriggered(singleLegOrder.isStopLossTriggered());
        // Trigger data is copied only when the order has a trigger. The type codes BID 0, MID 1
        // and OFFER 2 use the same numbers as the bid (0) and offer (2) modes above. A null type
        // skips the code but still copies the four rate values below.
        OrderTrigger orderTrigger = singleLegOrder.getOrderTrigger();
        if(orderTrigger != null) {
            OrderTrigger.Type triggerType = orderTrigger.getTriggerType();
            if(triggerType != null) {
                switch(triggerType) {
                    case BID:
                        price.setTriggerPriceType(0);
                        break;
                    case OFFER:
                        price.setTriggerPriceType(2);
                        break;
                    case MID:
                        price.setTriggerPriceType(1);
                        break;
                    default:
                        LOG.error("Invalid trigger type " + triggerType);
                        break;
                }                
            }
            // The original trigger rate goes to the initial trigger rate, the triggered-by rate
            // goes to the trigger rate, and the trigger rate itself becomes the stop price.
            price.setStopLossInitialTriggerRate(orderTrigger.getOriginalTriggerRate());
            price.setStopLossTriggerRate(orderTrigger.getTriggeredByRate());
            price.setStopPrice(orderTrigger.getTriggerRate());
            price.setStopLossTriggerPoints(orderTrigger.getTriggerPoints());
        }
        
        // The filled amount, average rate and price improvement are never written on insert, so a
        // new price keeps the values the factory gave it.
        if(update) {
            // Only updated
            price.setFilledAmount(requestLeg.getFilledAmount());
            price.setAverageRate(requestLeg.getAverageRate());
            price.setPriceImprovement(requestLeg.getPriceImprovement());
        }
        
        // The modified registered copy is stored back under "singleLeg" on both insert and update.
        req.setRequestPrice(priceName, price);
    }

    /**
     * A flags word of zero means none of the four flags is set. In that case the method returns
     * without touching the record, and the persistent flag written earlier in transform stands.
     * Otherwise all four booleans are copied, including any that are false.
     */
    private void transformOrderFlags(SingleLegOrder singleLegOrder, RequestC req) {
       if( singleLegOrder.getOrderFlags() == 0 ) {
       	return; //no flags set.
       }
       req.setPersistentOrder(singleLegOrder.isPersist());
       req.setCancelReceived(singleLegOrder.isCancelReceived());
       req.setServerManagedOrder(singleLegOrder.isServerManaged());
       req.setOrderTimedout(singleLegOrder.isTimedOut());
    }

    private void transformEventTimes(SingleLegOrder singleLegOrder, RequestC req, boolean update) {
        // The execution time starts as the modified time. On update it is replaced below by the
        // completed time when that time is non-zero. It is set even when the event times object is
        // null.
        req.setExecutionDateTime(new java.util.Date(singleLegOrder.getModifiedTime()));     

        OrderRequestEventTimes orderReqEventTimes = singleLegOrder.getOrderRequestEventTimes();
        if(orderReqEventTimes == null) {
            return;
        }
        // Zero means "not set". On update, a zero field leaves the stored value alone. On insert,
        // every field is copied, so an unset time becomes a Timestamp at epoch zero.
        if (update) {
            // Only update if there is a new value
            if(orderReqEventTimes.getSentByConsumer() != 0L) {
                req.setClientSentDateTime(new java.util.Date(orderReqEventTimes.getSentByConsumer()));
            }
            if(orderReqEventTimes.getSubmissionTime() != 0L) {
                req.setSubmissionTime(new Timestamp(orderReqEventTimes.getSubmissionTime()));
            }
            if(orderReqEventTimes.getTriggerReachedAtTime() != 0L) {
                req.setTriggerReachedAt(new Timestamp(orderReqEventTimes.getTriggerReachedAtTime()));
            }
            if(orderReqEventTimes.getAvailableForMatchingTime() != 0L) {
                // The available-for-matching time is stored as the record's accepted date-time,
                // created through DateTimeFactory.
                req.setAcceptedDateTime(DateTimeFactory.newDateTime(orderReqEventTimes.getAvailableForMatchingTime()));
            }
            if(orderReqEventTimes.getCancellationTime() != 0L) {
                req.setCancellationTime(new Timestamp(orderReqEventTimes.getCancellationTime()));
            }
            if(orderReqEventTimes.getExpirationTime() != 0L) {
                req.setExpirationTime(new Timestamp(orderReqEventTimes.getExpirationTime()));
            }
            if(orderReqEventTimes.getCompletedTime() != 0L) {
                req.setExecutionDateTime(new java.util.Date(orderReqEventTimes.getCompletedTime()));
            }
        }
        else {
            // The insert path copies six times but not the completed time, so the execution time
            // on a new record stays the modified time.
            req.setClientSentDateTime(new java.util.Date(orderReqEventTimes.getSentByConsumer()));
            req.setSubmissionTime(new Timestamp(orderReqEventTimes.getSubmissionTime()));
            req.setTriggerReachedAt(new Timestamp(orderReqEventTimes.getTriggerReachedAtTime()));
            req.setAcceptedDateTime(DateTimeFactory.newDateTime(orderReqEventTimes.getAvailableForMatchingTime()));
            req.setCancellationTime(new Timestamp(orderReqEventTimes.getCancellationTime()));
            req.setExpirationTime(new Timestamp(orderReqEventTimes.getExpirationTime()));
        }
    }

    /**
     * Maps to numeric codes: GTC 1, GTD 6, GFS 8, FOK 4, DAY 0 and IOC 3. A null or unlisted value
     * leaves the record's time in force unchanged.
     */
    private void transformTimeInForce(SingleLegOrder singleLegOrder, RequestC req) {
        TimeInForce tif = singleLegOrder.getTimeInForce();
        if(tif == null) {
            return;
        }
        switch(tif) {
            case GTC:
                req.setTimeInForce(1); 
                break;
            case GTD:
                req.setTimeInForce(6);
                break;
            case GFS:
                req.setTimeInForce(8);
                break;
            case FOK:
                req.setTimeInForce(4);
                break;
            case DAY:
                req.setTimeInForce(0);
                break;
            case IOC:
                req.setTimeInForce(3);
                break;
            default:
                break;
        }
    }

    private void transformClassification(SingleLegOrder singleLegOrder, RequestC req) {
        // The trade classification is always set to ISUtilImpl.TRD_SPOT_CLSF before the type
        // check, so it is written even when the order has no type.
        req.setTradeClassification(ISUtilImpl.TRD_SPOT_CLSF);
       
        OrderRequest.Type type = singleLegOrder.getType();
        if(type == null) {
            return;
        }
        // The classification is looked up by the enum constant's name. The result must be
        // non-null, because the log line below calls getShortName on it before it is stored.
        RequestClassification singleLetOrderRequestClassification = ISUtilImpl.getInstance().getRequestClassification(type.name());
        LOG.info("OrderRequestClassification " + type.name() + " cached as " + singleLetOrderRequestClassification.getShortName() 
          + ", orderId " + singleLegOrder.get_id());
        req.setRequestClassification(singleLetOrderRequestClassification);
    }

    private void transformExecutionInstructions(SingleLegOrder singleLegOrder, RequestC req) throws NotificationSerializationException {
        
        // The secondary price priority is stored as the text of its constant. Any value other than
        // SPP, SPS or SPT throws NotificationSerializationException, which ends transform before
        // the strategy, contingency and preferred-provider steps.
        ExecutionInstructions.SecondaryPricePriority secondaryPricePriority = singleLegOrder.getSecondaryPricePriority();
        if(secondaryPricePriority != null) {
            switch(secondaryPricePriority) {
            case SPP:
                req.setSecondarySortPriority("SPP");
                break;
            case SPS:
                req.setSecondarySortPriority("SPS");
                break;
            case SPT:
                req.setSecondarySortPriority("SPT");
                break;
            default:
                throw new NotificationSerializationException("Invalid order strategy SecondaryPricePriority " + secondaryPricePriority, null);
            }
        }
        // The cover execution method is copied only when a cover descriptor is present; otherwise
        // the record's value is left alone.
        ExecutionInstructions.CoverExecutionDescriptor orderReqExecInstrCoverExecDesc = singleLegOrder.getCoverExecutionDescriptor();
        if(orderReqExecInstrCoverExecDesc != null) {
            req.setCoverExecutionMethod(orderReqExecInstrCoverExecDesc.getCoverExecutionMethod());
        }
    }
    
    private void transformOrderStrategy(SingleLegOrder singleLegOrder, RequestC req, boolean update) {
        
        // With no strategy, every strategy field on the record is left unchanged. With one, all
        // the slice and peg offset values are copied as given.
        OrderStrategy orderReqExecInstrStrategy = singleLegOrder.getOrderStrategy();       
        if(orderReqExecInstrStrategy == null) {
            return;
        }
        req.setOrderExecutionStrategyName(orderReqExecInstrStrategy.getStrategyName());       
        req.setTwapSliceInterval(orderReqExecInstrStrategy.getSliceInterval());        
        req.setRandomizeTwapSliceInterval(orderReqExecInstrStrategy.isRandomizeSliceInterval());
        req.setTwapMinimumSliceInterval(orderReqExecInstrStrategy.getMinSliceInterval());
        req.setTwapSliceSize(orderReqExecInstrStrategy.getSliceSize());
        req.setTwapSliceRegularSize(orderReqExecInstrStrategy.getSliceRegularSize());
        req.setRandomizeTwapSliceSize(orderReqExecInstrStrategy.isRandomizeSliceSize());
        req.setTwapSliceTopOfBookPercent(orderReqExecInstrStrategy.getSliceTOBPercent());
        req.setTwapFOKSlice(orderReqExecInstrStrategy.isSliceFOK());    
        req.setPegOffset(orderReqExecInstrStrategy.getPegOffsetValue());
        req.setPegOffsetIncrement(orderReqExecInstrStrategy.getPegOffsetIncrement());
        req.setPegOffsetIncrementInterval(orderReqExecInstrStrategy.getPegOffsetIncrementInterval());        
        req.setRandomizePegOffsetIncrement(orderReqExecInstrStrategy.isRandomizePegOffsetInterval());
        
        // FILL_AT_MARKET maps to 1 and CANCEL to 2. Any other value is logged, and the stored
        // action stays unchanged.
        OrderStrategy.ActionOnExpirationType actionOnExp = orderReqExecInstrStrategy.getActionOnExpiration();
        if (actionOnExp != null) {
            switch (actionOnExp) {
                case FILL_AT_MARKET:
                    req.setActionOnOrderExpitation(1);
                    break;
                case CANCEL:
                    req.setActionOnOrderExpitation(2);
                    break;
                default:
                    LOG.error("Invalid actionOnExp " + actionOnExp + ", orderId " + singleLegOrder.get_id());
                    break;
            }
        }
        // Peg types are stored as characters, not numbers: PRIMARY '1', MARKET '2', MID '3' and
        // TRANSITION '4'.
        OrderStrategy.PegOffsetType pegOffsetType = orderReqExecInstrStrategy.getPegOffsetType();
        if (pegOffsetType != null) {
            switch (pegOffsetType) {
                case MARKET:
                    req.setPegType('2');
                    break;
                case MID:
                    req.setPegType('3');
                    break;
                case PRIMARY:
                    req.setPegType('1');
                    break;
                case TRANSITION:
                    req.setPegType('4');
                    break;
                default:
                    // Other peg types leave the peg type unset
                    break;
            }
        }
    }

    private void transformOrderContingency(SingleLegOrder singleLegOrder, RequestC req) {
        OrderContingency orderContingency = singleLegOrder.getOrderContingency();
        if(orderContingency == null) {
            return;
        }
        // The link id is written before the type is checked, so an order with a contingency but a
        // null type still records its link.
        req.setLinkedOrderId(orderContingency.getLinkId());
        
        OrderContingency.Type ocType = orderContingency.getType();
        if(ocType == null) {
            return;
        }
        // Known contingency types need no further mapping
        switch(ocType) {
        // No branch writes to the record; only types outside OCO, OTO, OUO and AUTOCOVER produce a
        // log line.
        case OCO:
            break;
        case OTO:
            break;
        case OUO:
            break;
        case AUTOCOVER:
            break;
        default:
             LOG.error("Invalid order contingency type " + ocType + ", orderId " + singleLegOrder.get_id());
             break;
        }
    }

    private void transformPreferredProviders(SingleLegOrder singleLegOrder, RequestC req) {
        List<String> preferredProviders = singleLegOrder.getPreferredProviders();
        // A null or empty list leaves any previously stored providers unchanged.
        if(preferredProviders != null && !preferredProviders.isEmpty()) {
            String prefProviders = preferredProviders.toString();
            // Remove the first and last characters, which are "[" and "]"
            int lastCharIndex = prefProviders.length()-1;
            // For the list [P1, P2], toString gives "[P1, P2]", which has length 8 and
            // lastCharIndex 7. substring(1, 7) then stores "P1, P2", keeping the comma-space
            // separators.
            req.setPreferredProviders(prefProviders.substring(1, lastCharIndex));
        }
    }  
      
}
