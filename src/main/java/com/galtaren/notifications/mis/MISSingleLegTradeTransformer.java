/*
 * Converts a dealing-model SingleLegTrade into a persistent FXSingleLegC record, filling header
 * fields, workflow state, leg terms and cover rate, counterparty trades, classification,
 * originating trade, quoted request and price, event timestamps, client tag and next-quote
 * details. The application event code decides the mode: the accept, created-verified,
 * created-pre-verified and net events build a fresh record, and every other code updates an
 * existing record taken from the single-leg cache. getPersistentTradeRecord supplies the target
 * record for a given event code, and transform fills it in, passing the same update flag down so
 * each step either creates sub-objects or reuses and selectively overwrites existing ones. The two
 * injected caches are the only state kept between calls: one serves existing trades and net
 * trades, the other serves parent order requests.
 */
package com.galtaren.notifications.mis;

import com.galtaren.businessCenter.BusinessCenterC;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingParty;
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
import com.galtaren.finance.dateGeneration.SettlementDateRuleC;
import com.galtaren.finance.dealing.OrderC;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXBusinessCalendarC;
import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXCoverRateC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.fx.FXSettlementDateRuleC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.fx.SpreadElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataElementC;
import com.galtaren.finance.marketData.fx.FXMarketDataSetC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeFactory;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.is.common.util.MarketSnapshotUtil;
import com.galtaren.is.spaces.fx.esp.service.CounterPartyTradeService;
import com.galtaren.is.spaces.fx.esp.service.FXESPServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.AccountID;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.MatchEvent;
import com.galtaren.model.dealing.MatchEventPQ;
import com.galtaren.model.dealing.MatchEventTimes;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.OrderRequestEventTimes;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.TradeEventTimes;
import com.galtaren.model.dealing.TradeLeg;
import com.galtaren.model.dealing.descriptor.CoveredTradeDescriptor;
import com.galtaren.model.dealing.descriptor.OriginatingOrderRequestDescriptor;
import com.galtaren.model.dealing.descriptor.OriginatingTradeDescriptor;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.rule.RuleC;
import com.galtaren.rule.RuleSetC;
import com.galtaren.rule.SetPropertyActionC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.DisplayPreferenceC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.OrganizationRelationshipClassificationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.util.IdcUtilC;
import com.galtaren.util.MathUtilC;
import com.galtaren.workflow.ChangeSetC;
import com.galtaren.workflow.StateC;
import com.galtaren.workflow.WorkflowStateMap;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Holds no per-trade state, so one instance can transform many trades in turn; everything about a
 * single trade travels through method parameters and the target record.
 */
public class MISSingleLegTradeTransformer {
	private final static Log LOG = LogFactory.getLog(MISSingleLegTradeTransformer.class);
	/**
	 * Looked up in transformQuotedRequest by the order's namespace name and order id to find the
	 * parent request that a newly built quoted request is attached to.
	 */
	private final MISRequestExpirableCache requestExpirableCache;
	/**
	 * Serves existing trade records by namespace and transaction id, both for update events and
	 * for the net trade linked on a netted event.
	 */
	private final MISFXSingleLegExpirableCache singleLegExpirableCache;
	
	public MISSingleLegTradeTransformer(MISRequestExpirableCache requestExpirableCache
			, MISFXSingleLegExpirableCache singleLegExpirableCache) {
		this.requestExpirableCache = requestExpirableCache;
		this.singleLegExpirableCache = singleLegExpirableCache;
	}

	/**
	 * Returns false only for the four creation events listed and true for every other code,
	 * including cancel, reject, confirm and netted. For example, EVENT_ESP_TRADE_VERIFIED yields
	 * true, so a verified trade must already exist in the cache. EVENT_ESP_TRADE_CREATED_VERIFIED
	 * yields false, so it gets a brand-new record.
	 */
	private boolean isUpdate(ApplicationEventCodes appEventCode) {
		switch (appEventCode) {
		case EVENT_ESP_TRADE_ACCEPT:
		case EVENT_ESP_TRADE_CREATED_VERIFIED:
		case EVENT_ESP_TRADE_CREATED_PRE_VERIFIED:
		case EVENT_ESP_TRADE_NET:
			return false;	// do not rely upon existing facts in database
		default:
			return true;	// use and update existing persistent fact
		}
	}
	
	/**
	 * For update codes the record must already be cached under this namespace and tid; a miss is
	 * logged and raised as a PersistenceException with no message, so the caller gets no partial
	 * object. For creation codes the namespace and tid are ignored and a new, empty single-leg
	 * trade comes from FXFactory; its transaction id is set later by transform.
	 */
	public FXSingleLeg getPersistentTradeRecord(String namespace, String tid
			, ApplicationEventCodes appEventCode, MISPerformanceMetrics performanceMetrics) 
			throws PersistenceException {
		if (isUpdate(appEventCode)) {
			// use and update existing persistent fact
			FXSingleLeg trd = singleLegExpirableCache.get(namespace, tid, performanceMetrics);
			if (trd != null) {
				return trd;
			} else {
				LOG.error("No prior record in database, tid=" + tid + " update appEventCode=" + appEventCode.toString());
				throw new PersistenceException();
			}
		} else {
			// create new
			FXFactory fxFactory = new FXFactory();
			return fxFactory.newFXSingleLeg();
		}
	}

	/**
	 * Adds the classes used in a transaction to the read only set, thereby avoiding deletes
	 * (and inserts) on those classes. These classes must not need to be writable.
	 * @param tx
	 */
	public void addReadOnlyClasses(IdcTransaction tx) {
		// FXSingleLegC and RequestC, which transform creates or changes, are not in this list,
		// while plain value classes such as Date, Timestamp and IdcDateTime are. Adding a class
		// that the transform writes to would make those writes unsupported within the transaction.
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
	 * Copies header fields first and then runs the sub-transforms in a fixed sequence, each
	 * writing its own part of trd. Any exception aborts the sequence and leaves trd partly filled,
	 * so callers should not persist it after a failure. The namespace parameter is used only to
	 * look up the net trade; the record's own namespace comes from singleLegTrade.
	 */
	public void transform(String namespace, FXSingleLegC trd, SingleLegTrade singleLegTrade, ApplicationEventCodes appEventCode) throws Exception {
		LOG.info(singleLegTrade.getClass().getName() + " ==> " + trd.getClass().getName() + " tid=" + singleLegTrade.get_id() + " appEventCode=" + appEventCode.toString());

		SingleLegOrderMatch matchEvent = singleLegTrade.getMatchEvent();
		// Checked before any write, so a trade without a match event leaves the target record
		// untouched.
		if (matchEvent == null) {
			throw new NullPointerException("matchEvent");
		}
		boolean update = isUpdate(appEventCode);
		// Only new records are cleared of transient, facade and sticky properties and given the
		// trade id as transaction id; on updates the cached record keeps its stored id and
		// transient state.
		if (update == false) {
			trd.resetTransients();
			trd.resetTransientProperties();
			trd.resetFacadeTransients();
			trd.resetStickyProperties();
			trd.setTransactionID(singleLegTrade.get_id());
		}
		trd.setNamespace(singleLegTrade.getNamespace());
		trd.setStatus(singleLegTrade.getStatus());
		trd.setVirtualServer(singleLegTrade.getVirtualServer());
		trd.setModifiedDate(new Date(singleLegTrade.getModifiedTime()));	// ModifiedDate := modifiedTime

		// The creation time in epoch milliseconds feeds both the created timestamp and the entry
		// date-time, so the two always agree.
		Timestamp createdTime = new Timestamp(singleLegTrade.getCreatedTime());
		trd.setCreatedTimestamp(createdTime);
		trd.setEntryDateTime(DateTimeFactory.newDateTime(createdTime));

		// The trade date arrives as epoch milliseconds and is reduced to a calendar date through
		// java.util.Date.
		trd.setTradeDate(DateTimeFactory.newDate(new Date(singleLegTrade.getTradeDate())));
		trd.setExecutionDateTime(new Date(singleLegTrade.getExecutionTime()));
		long orderMatchedByServer = matchEvent.getMatchEventTimes().getOrderMatchedByServer();
		if (orderMatchedByServer == 0L) {
			// no match time recorded, fall back to the creation time
			orderMatchedByServer = singleLegTrade.getCreatedTime();
		}
		// Example: a match time of 0 and a creation time of 1,000,000 ms store 1,000,000 as the
		// business execution date; a non-zero match time such as 1,000,250 is stored as it is.
		trd.setBusinessExecutionDate(new Timestamp(orderMatchedByServer));
		trd.setConfirmationDateTime(new Date(singleLegTrade.getConfirmationTime()));
		trd.setMakerUser(singleLegTrade.getMakerUser());
		// The taker reference is the id of the order request behind the trade, not a
		// client-supplied reference.
		trd.setTakerReferenceId(singleLegTrade.getOrderRequest().get_id());
		trd.setMakerReferenceId(singleLegTrade.getMakerRefId());
		trd.setUPI(singleLegTrade.getUPI());
		trd.setUSI(singleLegTrade.getUSI());
		trd.setCounterpartyALEI(singleLegTrade.getCounterpartyALEI());
		trd.setCounterpartyBLEI(singleLegTrade.getCounterpartyBLEI());
		trd.setChannel(singleLegTrade.getChannel());
		trd.setEntryUser(singleLegTrade.getUser());
		
		String netTradeId = singleLegTrade.getNetTradeId();
		// Runs only for netted events that carry a net trade id. The lookup passes the netted
		// code, which isUpdate treats as an update, so the net trade must already be cached or a
		// PersistenceException propagates out of transform. The registered copy of the net trade
		// is linked rather than the cached instance.
		if (netTradeId != null && appEventCode == ApplicationEventCodes.EVENT_ESP_TRADE_NETTED) {
			FXSingleLeg netTrade = getPersistentTradeRecord(namespace, netTradeId, ApplicationEventCodes.EVENT_ESP_TRADE_NETTED, new MISPerformanceMetrics());
			FXSingleLeg registeredNetTrade = (FXSingleLeg) netTrade.getRegisteredObject();
			trd.setNetTrade(registeredNetTrade);
		}
		trd.setMakerOrderId(singleLegTrade.getMakerOrderId());
		// transformState runs before the leg and counterparty steps and sets the session context
		// user. transformNextQuoteDetails runs after transformQuotedRequest, which has already
		// rejected a missing matchEventPQ or matched quote.
		transformState(singleLegTrade, trd, appEventCode);
		transformTradeLeg(singleLegTrade, trd, matchEvent, appEventCode, update);
		transformCptyTrades(singleLegTrade, trd, update);
		transformTradeClassification(singleLegTrade, trd);
		transformOriginatingTrade(singleLegTrade, trd);
		transformQuotedRequest(singleLegTrade, trd, matchEvent, update);
		transformEventTimes(singleLegTrade, trd, matchEvent, appEventCode);
		transformClientTag(trd, matchEvent);
		transformNextQuoteDetails(trd, matchEvent);
	}

	/**
	 * The matched quote's next-quote details take priority; the quote for the trade request is
	 * used only when the matched quote has none. When both are null, the next-quote fields on trd
	 * keep whatever they held before.
	 */
	private void transformNextQuoteDetails(FXSingleLegC trd, SingleLegOrderMatch matchEvent) {
		MatchEventPQ matchEventPQ = matchEvent.getMatchEventPQ();
		MatchEventPQ.QuoteDescriptor.NextQuoteDetails nextQuoteDetails = matchEventPQ.getMatchedQuote().getNextQuoteDetails();
		if (nextQuoteDetails == null) {
			nextQuoteDetails = matchEventPQ.getQuoteForTradeRequest().getNextQuoteDetails();
		}
		if (nextQuoteDetails != null) {
			trd.setNextQuoteCompareToMatch(nextQuoteDetails.getComparedToPrev());
			trd.setNextQuoteEvent(nextQuoteDetails.getReceivedEvent());
		}
	}
	
	/**
	 * Pending events return at once, so they need no trade user and leave the workflow state map
	 * alone. For every other code the trade's user is placed in the session context before the
	 * facade changes state. Completed and pre-verified events change no state but still reach the
	 * rejection-reason step below. Unknown codes are only logged.
	 */
	private void transformState(SingleLegTrade singleLegTrade, FXSingleLeg trd, ApplicationEventCodes appEventCode) throws NullPointerException, PersistenceException {
		if (appEventCode == ApplicationEventCodes.EVENT_ESP_TRADE_PENDING) {
			return;
		}
		User singleLegTradeUser = singleLegTrade.getUser();
		if (singleLegTradeUser == null) {
			throw new NullPointerException("singleLegTradeUser");
		}
		IdcUtilC.setSessionContextUser(singleLegTradeUser);
		
		TradeStateFacade tradeStateFacade = (TradeStateFacade) trd.getFacade("TradeStateFacade");
		switch (appEventCode) {
		case EVENT_ESP_TRADE_ACCEPT:
			tradeStateFacade.setNew();
			break;
		case EVENT_ESP_TRADE_CREATED_VERIFIED:
		case EVENT_ESP_TRADE_VERIFIED:
			tradeStateFacade.setVerified();
			break;
		case EVENT_ESP_TRADE_CREATED_PRE_VERIFIED:
			tradeStateFacade.setNew();
			break;
		case EVENT_ESP_TRADE_NET:
			tradeStateFacade.setNet();
			break;
		case EVENT_ESP_NET_TRADE_CANCEL:
		case EVENT_ESP_TRADE_CANCEL:
			tradeStateFacade.setCancelled();
			// A cancel stamps the ETL timestamp with the current wall-clock time, unlike the other
			// transitions, which take their times from the trade.
			trd.setEtlTimestamp(new Timestamp(System.currentTimeMillis()));
			break;
		case EVENT_ESP_TRADE_COMPLETED:
			LOG.info("Ignoring appEventCode EVENT_ESP_TRADE_COMPLETED, tid=" + singleLegTrade.get_id());
			break;
		case EVENT_ESP_TRADE_CONFIRMED:
			tradeStateFacade.setConfirmed();
			break;
		case EVENT_ESP_TRADE_FAILED:
			tradeStateFacade.setFailed();
			break;
		case EVENT_ESP_TRADE_PRE_VERIFIED:
			break;
		case EVENT_ESP_TRADE_REJECTED: 
			// An internal rejection is recorded as failed, and any other rejection as rejected.
			if (singleLegTrade.isInternalRejection()) {
				tradeStateFacade.setFailed();			
			} else {
				tradeStateFacade.setRejected();
			}
			break;
		case EVENT_ESP_TRADE_PENDING:
			break;
		case EVENT_ESP_TRADE_NETTED:
			tradeStateFacade.setNetted();
			break;
		default:
			LOG.error("Invalid update appEventCode " + appEventCode.toString() + ", tid=" + singleLegTrade.get_id());
			break;
		}
		
		WorkflowStateMap workflowStateMap = trd.getWorkflowStateMap();
		if (workflowStateMap == null) {
			throw new NullPointerException("workflowStateMap");
		}
		// Runs for every non-pending event, so the rejection reason, whatever it holds for
		// non-rejection events, overwrites the workflow code argument each time.
		workflowStateMap.setWorkflowCodeArgument(singleLegTrade.getRejectionReason());
	}
	
	/**
	 * Fills the leg's payment parameters and rate from the trade leg and match event leg. On
	 * updates the existing payment parameters and rate must be present, or a named
	 * NullPointerException is thrown. On creation new ones are built and attached before any field
	 * is set, so the later setters always have a target.
	 */
	private void transformTradeLeg(SingleLegTrade singleLegTrade, FXSingleLeg trd, SingleLegOrderMatch matchEvent
			, ApplicationEventCodes appEventCode, boolean update) throws NullPointerException, PersistenceException {
		TradeLeg tradeLeg = singleLegTrade.getTradeLeg();	// cpty independent terms
		if (tradeLeg == null) {
			throw new NullPointerException("tradeLeg");
		}
		MatchEvent.MatchEventLeg matchEventLeg = matchEvent.getMatchEventLeg();
		if (matchEventLeg == null) {
			throw new NullPointerException("matchEventLeg");
		}
		FXRateBasis fxRateBasis = singleLegTrade.getFxRateBasis();
		// The trade's own rate basis is preferred; the match event's basis is used only when the
		// trade has none, and the missing-basis error is raised only when both are absent.
		if (fxRateBasis == null) {
			// fall back to the match event's rate basis
			fxRateBasis = matchEvent.getFxRateBasis();
			if (fxRateBasis == null) {
				throw new NullPointerException("fxRateBasis");
			}
		}
		// The symbol is the currency pair string of whichever rate basis was chosen above.
		trd.setSymbol(fxRateBasis.getCurrencyPairString());
		FXLeg fxLeg = trd.getFXLeg();
		if (fxLeg == null) {
			throw new NullPointerException("fxLeg");
		}
		fxLeg.setUSI(singleLegTrade.getUSI());
		FXPaymentParameters fxPaymentParams;
		FXRate fxRate;
		if (update == true) {
			fxPaymentParams = fxLeg.getFXPayment();
			if (fxPaymentParams == null) {
				throw new NullPointerException("fxPaymentParams");
			}
			fxRate = fxPaymentParams.getFXRate();
			if (fxRate == null) {
				throw new NullPointerException("fxRate");
			}
		} else {
			fxPaymentParams = FXFactory.newFXPaymentParameters();
			fxLeg.setFXPayment(fxPaymentParams);
			fxRate = FXFactory.newFXRate();
			fxPaymentParams.setFXRate(fxRate);
		}
		fxPaymentParams.setCurrency1(singleLegTrade.getBaseCurrency());
		fxPaymentParams.setCurrency2(singleLegTrade.getTermCurrency());
		// Dealt and settled amounts are mapped onto currency1 (base) and currency2 (term)
		// according to which side was dealt. Example: base EUR, term USD, dealt EUR 1,000,000,
		// settled USD 1,100,000 gives currency1Amount 1,000,000, currency2Amount 1,100,000 and
		// dealtCurrency1 true. Dealt in USD instead, the settled amount goes to currency1 and the
		// dealt amount to currency2.
		if (singleLegTrade.getDealtCurrency().equals(singleLegTrade.getBaseCurrency())) {
			fxPaymentParams.setDealtCurrency1(true);
			fxPaymentParams.setCurrency1Amount(singleLegTrade.getDealtAmount());
			fxPaymentParams.setCurrency2Amount(singleLegTrade.getSettledAmount());
		} else {
			fxPaymentParams.setDealtCurrency1(false);
			fxPaymentParams.setCurrency1Amount(singleLegTrade.getSettledAmount());
			fxPaymentParams.setCurrency2Amount(singleLegTrade.getDealtAmount());
		}
		fxPaymentParams.setBuyingCurrency1(tradeLeg.isBuyingBaseCurrency());
		fxPaymentParams.setTenor(new Tenor(matchEventLeg.getTenor()));
		// A cover rate is built only when none is attached yet. Because createFXCoverRate returns
		// null for most events, the first verified, created-verified or rejected event that finds
		// no cover rate is the one that creates it; later events keep it.
		if (fxPaymentParams.getFXCoverRate() == null) {
			fxPaymentParams.setFXCoverRate(createFXCoverRate(singleLegTrade, tradeLeg, appEventCode));
		}
		fxPaymentParams.setAcceptedProviderPrice(matchEventLeg.getFinalAcceptanceSpotRate());
		// The single value date from the trade leg is stored as both value date and spot date.
		IdcDate valueDate = DateTimeFactory.newDate(new Date(tradeLeg.getValueDate()));
		fxPaymentParams.setValueDate(valueDate);
		fxPaymentParams.setSpotDate(valueDate);		
		fxRate.setFXRateBasis(fxRateBasis);
		fxRate.setBaseCurrency(fxRateBasis.getBaseCurrency());
		fxRate.setFXRateConvention(fxRateBasis.getFXRateConvention());
		fxRate.setVariableCurrency(fxRateBasis.getVariableCurrency());
		double spotRate = tradeLeg.getSpotRate();
		double forwardPoints = tradeLeg.getForwardPoints();
		// Spot rate and forward points are copied as they are, with no recomputation from each
		// other.
		fxRate.setSpotRate(spotRate);
		fxRate.setForwardPoints(forwardPoints);
	}
	
	/**
	 * Sets the four counterparty references, then builds per-counterparty views through the
	 * counter-party trade service and merges them into trd's counterparty-trade collection, keyed
	 * by letter A to D. Existing entries for a letter are reused, so repeated events update rather
	 * than duplicate them.
	 */
	private void transformCptyTrades(SingleLegTrade singleLegTrade, FXSingleLeg trd, boolean update) throws Exception {
		trd.setCounterpartyA(singleLegTrade.getLegalEntity()); // taker (spaces)
		trd.setCounterpartyB(singleLegTrade.getTradingParty().getLegalEntity()); // maker
		trd.setCounterpartyC(singleLegTrade.getTakerPrimeBrokerTradingParty()); // taker PB (spaces)
		trd.setCounterpartyD(singleLegTrade.getMakerPrimeBrokerTradingParty()); // maker PB (spaces)
		trd.setTakerCounterparty(trd.getCounterpartyA());
		trd.setMakerCounterparty(trd.getCounterpartyB());

		// Stays null when there is no covered-trade descriptor or it has no trade reference. In
		// that case trd's covered trade id keeps its previous value, while taker counterparty
		// trades are still given the null.
		String coveredTradeTxId = null;
		CoveredTradeDescriptor coveredTradeDescriptor = singleLegTrade.getCoveredTrade();
		if (coveredTradeDescriptor != null) {
			if (coveredTradeDescriptor.getTradeRef() != null) {
				coveredTradeTxId = coveredTradeDescriptor.getTradeRef().getUid();
				trd.setCoveredTradeTxId(coveredTradeTxId);
			}
			trd.setCoveredTradeCounterparty(coveredTradeDescriptor.getLegalEntity());
			trd.setCoveredTradeUser(coveredTradeDescriptor.getUser());
		}

		Collection<CptyTrade> FXSingleLegCounterParties = trd.getCptyTrades();
		if (FXSingleLegCounterParties == null) {
			throw new NullPointerException("FXSingleLegCounterParties");
		}
		CounterPartyTradeService cptyTradeBuilder = FXESPServiceFactory.getInstance().getCounterPartyTradeService();
		List<CounterpartyTrade> singleLegTradeCounterParties = cptyTradeBuilder.createCounterPartyTrades(singleLegTrade);
		if (singleLegTradeCounterParties == null) {
			throw new NullPointerException("singleLegTradeCounterParties");
		}

		// Set coverTradeTxIds
		String coverTradeIds = singleLegTrade.getCoverTradeIds();
		// Copied whether or not it is null, so an update without cover ids clears the previous
		// value on trd.
		trd.setCoverTradeTxIds(coverTradeIds);
		
		CptyTrade cptyTrade;
		char owningCptyRef;
		// Each source counterparty trade is matched to the destination by its A, B, C or D type. A
		// type outside those four aborts the whole transform with a plain Exception.
		for (CounterpartyTrade counterpartyTrade : singleLegTradeCounterParties) {
			CounterpartyTrade.CounterpartyType counterpartyType = counterpartyTrade.getCounterpartyType();
			switch (counterpartyType) {
			case A:
				owningCptyRef = 'A';
				break;
			case B:
				owningCptyRef = 'B';
				break;
			case C:
				owningCptyRef = 'C';
				break;
			case D:
				owningCptyRef = 'D';
				break;
			default:
				throw new Exception("Invalid counterpartyType " + counterpartyType.toString());
			}
			cptyTrade = trd.getCptyTrade(owningCptyRef);
			// A new counterparty trade is added to the collection and given its letter before it
			// is filled, so a later getCptyTrade for that letter finds it.
			if (cptyTrade == null) {
				cptyTrade = TradeFactory.newCptyTrade();
				FXSingleLegCounterParties.add(cptyTrade);
				cptyTrade.setOwningCptyRef(owningCptyRef);
			}
			transformCptyTrade(trd, counterpartyTrade, cptyTrade, coveredTradeTxId, coverTradeIds);
		}
		// A mismatch is only logged. Example: a destination holding four counterparty trades from
		// an earlier event and a source yielding two gives a warning, and the two unmatched
		// destination entries are left as they were.
		if (singleLegTradeCounterParties.size() != FXSingleLegCounterParties.size()) {
			LOG.warn("Mismatch number of counterparties, source: " + singleLegTradeCounterParties.size() + " dest: " + FXSingleLegCounterParties.size()
				+ " cId=" + singleLegTrade.getCorrelationId() + " tid=" + singleLegTrade.get_id());
		}
	}
	
	/**
	 * Links the counterparty trade back to trd and copies its identity and status fields. The view
	 * decides which cover link applies: taker views get the covered trade id and taker true, and
	 * maker views get the cover trade ids and taker false. Any other view leaves both links and
	 * the taker flag unchanged. Every counterparty trade is marked as having its net position
	 * created.
	 */
	private void transformCptyTrade(FXSingleLeg trd, CounterpartyTrade singleLegTradeCpty, CptyTrade FXSingleLegCptyTrade, String coveredTradeTxId, String coverTradeIds) {
		FXSingleLegCptyTrade.setTrade(trd);
		FXSingleLegCptyTrade.setTradeDate(DateTimeFactory.newDate(new Date(singleLegTradeCpty.getTradeDate())));
		FXSingleLegCptyTrade.setNamespace(singleLegTradeCpty.getNamespace());
		FXSingleLegCptyTrade.setLegalEntity(singleLegTradeCpty.getLegalEntity());
		FXSingleLegCptyTrade.setUser(singleLegTradeCpty.getUser());
		FXSingleLegCptyTrade.setTradingParty(singleLegTradeCpty.getTradingParty());
		FXSingleLegCptyTrade.setTradingPartyUser(singleLegTradeCpty.getTradingPartyUser());
		FXSingleLegCptyTrade.setStatus(singleLegTradeCpty.getStatus());
		switch (singleLegTradeCpty.getView()) {
		case TAKER:
	  		FXSingleLegCptyTrade.setCoveredTradeTxId(coveredTradeTxId);
			FXSingleLegCptyTrade.setTaker(true);
			break;
		case MAKER:
			FXSingleLegCptyTrade.setCoverTradeTxIds(coverTradeIds);
			FXSingleLegCptyTrade.setTaker(false);
	    	break;
		default:
			break;
		}
		
		FXSingleLegCptyTrade.setNetPositionCreated(true);
	}

	/**
	 * Resolved by the trade's classification short name through the reference data cache; an
	 * IdcNoSuchObjectException from the lookup propagates out of transform.
	 */
	private void transformTradeClassification(SingleLegTrade singleLegTrade, FXSingleLeg trd) throws IdcNoSuchObjectException {
		TradeClassification singleLetTradeClassification = (TradeClassification) ReferenceDataCacheC.getInstance().getEntityByShortName(singleLegTrade.getClassification(), TradeClassificationC.class, null, 'A');
		trd.setTradeClassification(singleLetTradeClassification);
	}

	/**
	 * All five descriptors and references are checked before anything is written, so a missing one
	 * throws a NullPointerException named after it and leaves trd's originating fields untouched.
	 */
	private void transformOriginatingTrade(SingleLegTrade singleLegTrade, FXSingleLeg trd) throws NullPointerException {
		OriginatingTradeDescriptor origTradeDesc = singleLegTrade.getOriginatingTrade();
		if (origTradeDesc == null) {
			throw new NullPointerException("origTradeDesc");
		}
		DealingModelRef<SingleLegTrade> tradeRef = origTradeDesc.getTradeRef();
		if (tradeRef == null) {
			throw new NullPointerException("tradeRef");
		}
		SingleLegOrder orderRequest = singleLegTrade.getOrderRequest();
		if (orderRequest == null) {
			throw new NullPointerException("orderRequest");
		}
		OriginatingOrderRequestDescriptor origOrderDesc = orderRequest.getOriginatingOrderRequest();
		if (origOrderDesc == null) {
			throw new NullPointerException("origOrderDesc");
		}
		DealingModelRef<OrderRequest> orderRef = origOrderDesc.getOrderRequestRef();
		if (orderRef == null) {
			throw new NullPointerException("orderRef");
		}
		trd.setOriginatingOrderId(orderRef.getUid());
		trd.setOriginatingAmount(origTradeDesc.getDealtAmount());
		// The originating counterparty and user ids are set only when present; otherwise any
		// values already on trd remain.
		if (origTradeDesc.getLegalEntity() != null) {
			trd.setOriginatingCptyId(origTradeDesc.getLegalEntity().getObjectID());
		}
		if (origTradeDesc.getUser() != null) {
			trd.setOriginatingUserId(origTradeDesc.getUser().getObjectID());
		}
	}

	/**
	 * Copies quote event times on both paths, and on creation also builds a new quoted RequestC
	 * linked to trd and to its parent order request. The masked LP name is written in both modes.
	 */
	private void transformQuotedRequest(SingleLegTrade singleLegTrade, FXSingleLeg trd, SingleLegOrderMatch matchEvent, boolean update) throws NullPointerException, PersistenceException {
		// SingleLegOrderMatch
		MatchEventPQ matchEventPQ = matchEvent.getMatchEventPQ();
		if (matchEventPQ == null) {
			throw new NullPointerException("matchEventPQ");
		}
		// MatchEventPQ.QuoteDescriptor
		MatchEventPQ.QuoteDescriptor matchedQuote;
		matchedQuote = matchEventPQ.getMatchedQuote();
		if (matchedQuote == null) {
			throw new NullPointerException("matchedQuote");
		}
		trd.setMaskedLP(matchedQuote.getMaskedName());
		// MatchEventPQ.QuoteDescriptor.QuoteEventTimes
		MatchEventPQ.QuoteDescriptor.QuoteEventTimes quoteEventTimes = matchedQuote.getQuoteEventTimes();
		if (quoteEventTimes == null) {
			throw new NullPointerException("quoteEventTimes");
		}
		// Update QuotedRequest
		if (update) {
			// only non-zero event times overwrite the existing ones
			if (quoteEventTimes.getRateEffective() != 0L) {
				trd.setRateEffective(new Timestamp(quoteEventTimes.getRateEffective()));
			}
			if (quoteEventTimes.getRateReceivedByAdapter() != 0L) {
				trd.setRateRecvdByAdpt(new Timestamp(quoteEventTimes.getRateReceivedByAdapter()));
			}
			if (quoteEventTimes.getRateSentByAdapter() != 0L) {
				trd.setRateSentByAdpt(new Timestamp(quoteEventTimes.getRateSentByAdapter()));
			}
			if (quoteEventTimes.getRateReceivedByIS() != 0L) {
				trd.setRateRecvdByApp(new Timestamp(quoteEventTimes.getRateReceivedByIS()));
			}
			if (quoteEventTimes.getQuoteCreated() != 0L) {
				trd.setQuoteCreatedByApp(new Timestamp(quoteEventTimes.getQuoteCreated()));
			}
			if (quoteEventTimes.getRateSentByIS() != 0L) {
				trd.setRateSentByApp(new Timestamp(quoteEventTimes.getRateSentByIS()));
			}
		} else {
			// Create QuotedRequest
			trd.setRateEffective(new Timestamp(quoteEventTimes.getRateEffective()));
			trd.setRateRecvdByAdpt(new Timestamp(quoteEventTimes.getRateReceivedByAdapter()));
			trd.setRateSentByAdpt(new Timestamp(quoteEventTimes.getRateSentByAdapter()));
			trd.setRateRecvdByApp(new Timestamp(quoteEventTimes.getRateReceivedByIS()));
			trd.setQuoteCreatedByApp(new Timestamp(quoteEventTimes.getQuoteCreated()));
			trd.setRateSentByApp(new Timestamp(quoteEventTimes.getRateSentByIS()));
			// MatchEventPQ.QuoteDescriptor
			MatchEventPQ.QuoteDescriptor quoteDescriptor = matchEventPQ.getQuoteForTradeRequest();
			if (quoteDescriptor == null) {
				throw new NullPointerException("quoteDescriptor");
			}
			trd.setStream(quoteDescriptor.getStreamId());
			// RequestC
			RequestC quotedRequest = new RequestC();	
			// The request is attached to trd before its fields are filled, so a later failure,
			// such as a missing parent request, leaves trd holding a partly filled request.
			trd.setRequest(quotedRequest);
			quotedRequest.setSpaces(true);
			quotedRequest.setTransactionID(singleLegTrade.get_id());
			quotedRequest.setExternalRequestId(singleLegTrade.getOrderRequestClientReferenceId());
			quotedRequest.setLegalEntity(singleLegTrade.getLegalEntity());
			quotedRequest.setVirtualServer(singleLegTrade.getVirtualServer());
			quotedRequest.setTradeChannel(singleLegTrade.getChannel());
			quotedRequest.setUser(singleLegTrade.getUser());
			// Request.createdBusinessDate := MatchEventQuote.quoteEventTimes.quoteCreated
			quotedRequest.setCreatedBusinessDate(DateTimeFactory.newDate(new Date(quoteEventTimes.getQuoteCreated())));
			// The match event's market snapshot is converted to the older snapshot format before
			// it is stored on the request.
			quotedRequest.setMarketSnapshot(MarketSnapshotUtil.convertToOldSnapshot(matchEvent.getMarketSnapshot()));
			quotedRequest.setHistoricalMatch(matchEvent.isHistoricMatch());

			//Set the price type
			switch (quoteDescriptor.getType()) {
			// Quote types map to numeric price types: MULTI_QUOTE to 0, MULTI_TIER to 1 and ORDER
			// to 2. Any other type is logged and the price type keeps its RequestC default.
			case MULTI_QUOTE:
				quotedRequest.setPriceType(0);	
				break;
			case MULTI_TIER:
				quotedRequest.setPriceType(1);
				break;
			case ORDER:
				quotedRequest.setPriceType(2);
				break;
			default:
				LOG.error("Invalid match event quote for trade request type " + quoteDescriptor.getType() + ", tid=" + singleLegTrade.get_id());
				break;
			}
			
			// The QUOTED classification is fetched on every call and its cached short name is
			// logged at info level.
			RequestClassification singleLetTradeRequestClassification = ISUtilImpl.getInstance().getRequestClassification("QUOTED");
			LOG.info("TradeRequestClassification QUOTED cached as " + singleLetTradeRequestClassification.getShortName() + ", tid=" + singleLegTrade.get_id());
			quotedRequest.setRequestClassification(singleLetTradeRequestClassification);
			
			// Link the quoted request to its parent order request
			SingleLegOrder singleLegOrder = singleLegTrade.getOrderRequest();
			if (singleLegOrder == null) {
				throw new NullPointerException("singleLegOrder");
			}
			String orderRequestId = singleLegOrder.get_id();
			quotedRequest.setOrderId(orderRequestId);
			// The parent is looked up by the order's namespace name and order id with no
			// performance metrics. The registered copy, not the cached instance, becomes the
			// parent, and the order id is also stored as a plain string on the request.
			RequestC parentRequest = this.requestExpirableCache.get(singleLegOrder.getNamespaceName(), orderRequestId, null);
			if (parentRequest == null) {
				throw new NullPointerException("parentRequest");
			}
			RequestC registeredParentRequest = (RequestC)parentRequest.getRegisteredObject();
			quotedRequest.setParentRequest(registeredParentRequest);
			
			transformQuotedRequestPrice(singleLegOrder, quotedRequest, matchEvent);
		}
	}

	/**
	 * @param singleLegOrder
	 * @param quotedRequest
	 * @param matchEvent
	 */
	private void transformQuotedRequestPrice(SingleLegOrder singleLegOrder, RequestC quotedRequest, SingleLegOrderMatch matchEvent) {
		MatchEvent.MatchEventLeg matchEventLeg = matchEvent.getMatchEventLeg();
		if (matchEventLeg == null) {
			throw new NullPointerException("matchEventLeg");
		}
		
		// Create FXLegDealingPrice
		String priceName = "singleLeg";
		FXLegDealingPrice origPrice = FXDealingFactory.newFXLegDealingPrice();
		// Values are set on the registered copy of the new price, and that copy is what the
		// request holds.
		FXLegDealingPrice quotedRequestPrice = origPrice.getRegisteredObject();
		if (quotedRequestPrice == null) {
			throw new NullPointerException("price");
		}
		quotedRequest.setRequestPrice(priceName, quotedRequestPrice);
		
		Currency dealtCurrency = singleLegOrder.getDealtCurrency();
		if (dealtCurrency == null) {
			throw new NullPointerException("dealtCurrency");
		}
		quotedRequestPrice.setDealtCurrency(dealtCurrency);
		
		// The dealt amount is the final acceptance amount from the match, not the order's
		// requested amount.
		quotedRequestPrice.setDealtAmount(matchEventLeg.getFinalAcceptanceAmount());
		
		quotedRequestPrice.setTenor(new Tenor(matchEventLeg.getTenor()));
		
		OrderRequest.RequestLeg requestLeg = singleLegOrder.getRequestLeg();
		if (requestLeg == null) {
			throw new NullPointerException("requestLeg");
		}
		OrderRequest.RequestLeg.BuySellMode buySellMode = requestLeg.getBuySellMode();
		if (buySellMode == null) {
			throw new NullPointerException("buySellMode");
		}
		// SELL maps to mode 2, BUY to 0 and TWO_WAY to 3, with the accepted-price mode always
		// equal to the bid/offer mode. Any other mode is logged and both modes are left unset.
		switch (buySellMode) {
		case SELL:
			quotedRequestPrice.setBidOfferMode(2);
			quotedRequestPrice.setAcceptedPriceBidOfferMode(2);
			break;
		case BUY:
			quotedRequestPrice.setBidOfferMode(0);
			quotedRequestPrice.setAcceptedPriceBidOfferMode(0);
			break;
		case TWO_WAY:
			quotedRequestPrice.setBidOfferMode(3);
			quotedRequestPrice.setAcceptedPriceBidOfferMode(3);
			break;
		default:
			LOG.error("Invalid buySellMode=" + buySellMode + ", orderId " + singleLegOrder.get_id());
			break;
		}
	}

	/**
	 * Checks all four time sources before writing anything. Each timestamp is then written only
	 * when its source is non-zero, so an update never replaces a recorded time with 0.
	 */
	private void transformEventTimes(SingleLegTrade singleLegTrade
			, FXSingleLeg trd, SingleLegOrderMatch matchEvent, ApplicationEventCodes appEventCode) throws NullPointerException {
		// MatchEventTimes
		MatchEventTimes matchEventTimes = matchEvent.getMatchEventTimes();
		if (matchEventTimes == null) {
			throw new NullPointerException("matchEventTimes");
		}
		// TradeEventTimes
		TradeEventTimes tradeEventTimes = singleLegTrade.getEventTimes();
		if (tradeEventTimes == null) {
			throw new NullPointerException("tradeEventTimes");
		}
		// OrderRequestEventTimes
		SingleLegOrder singleLegOrder = singleLegTrade.getOrderRequest();
		if (singleLegOrder == null) {
			throw new NullPointerException("singleLegOrder");
		}
		OrderRequestEventTimes orderReqEventTimes = singleLegOrder.getOrderRequestEventTimes();
		if (orderReqEventTimes == null) {
			throw new NullPointerException("orderReqEventTimes");
		}
		if (matchEventTimes.getJmsProxyReceivedRate() != 0L) {
			trd.setRateRecvdByPrxy(new Timestamp(matchEventTimes.getJmsProxyReceivedRate()));
		}
		if (matchEventTimes.getClientQueriedRate() != 0L) {
			trd.setRateQueriedByUser(new Timestamp(matchEventTimes.getClientQueriedRate()));
		}
		if (matchEventTimes.getJmsProxySentRate() != 0L) {
			trd.setRateSentByPrxy(new Timestamp(matchEventTimes.getJmsProxySentRate()));
		}
		if (matchEventTimes.getClientReceivedRate() != 0L) {
			trd.setRateRecvdByUser(new Timestamp(matchEventTimes.getClientReceivedRate()));
		}
		if (matchEventTimes.getClientDisplayRate() != 0L) {
			trd.setRateDsplyByUser(new Timestamp(matchEventTimes.getClientDisplayRate()));
		}
		if (matchEventTimes.getClientUserAcceptedRate() != 0L) {
			trd.setRateAcptByUser(new Timestamp(matchEventTimes.getClientUserAcceptedRate()));
		}
		if (matchEventTimes.getClientSentAcceptance() != 0L) {
			trd.setAcptSentByUser(new Timestamp(matchEventTimes.getClientSentAcceptance()));
		}
		if (matchEventTimes.getAcceptanceReceivedByIS() != 0L) {
			trd.setAcptRecvdByApp(new Timestamp(matchEventTimes.getAcceptanceReceivedByIS()));
		}
		if (matchEventTimes.getRateAggregatedByServer() != 0L) {
			trd.setRateAggrtByApp(new Timestamp(matchEventTimes.getRateAggregatedByServer()));
		}

		if (orderReqEventTimes.getReceivedTime() != 0L) {
			trd.setOrdRecvdByApp(new Timestamp(orderReqEventTimes.getReceivedTime()));
		}
		if (matchEventTimes.getOrderMatchedByServer() != 0L) {
			trd.setOrdMtchdByApp(new Timestamp(matchEventTimes.getOrderMatchedByServer()));
		}
		// Confirmation time comes from the trade itself rather than from the event-time holders
		// checked above.
		if (singleLegTrade.getConfirmationTime()!=0L) {
			trd.setCnfrmByUser(new Timestamp(singleLegTrade.getConfirmationTime()));
		}
		if (tradeEventTimes.getNextRateReceivedByAppTime() != 0L) {
			trd.setNxtRateRecvdByApp(new Timestamp(tradeEventTimes.getNextRateReceivedByAppTime()));
		}
		if (tradeEventTimes.getAcceptanceSentByAppTime() != 0L) {
			trd.setAcptSentByApp(new Timestamp(tradeEventTimes.getAcceptanceSentByAppTime()));
		}
		if (tradeEventTimes.getAcceptanceReceivedByAdaptorTime() != 0L) {
			trd.setAcptRecvdByAdpt(new Timestamp(tradeEventTimes.getAcceptanceReceivedByAdaptorTime()));
		}
		if (tradeEventTimes.getAcceptanceSentByAdaptorTime() != 0L) {
			trd.setAcptSentByAdpt(new Timestamp(tradeEventTimes.getAcceptanceSentByAdaptorTime()));
		}
		// The trade's own state, not the event code, decides where the three response times go.
		// Rejected or failed trades fill the reject fields, and every other state fills the verify
		// fields. Example: a TSREJECTED trade with a response-received-by-app time of 5000 sets
		// the reject field to 5000 and leaves the verify field untouched.
		switch (singleLegTrade.getState().getName()) {
		case TSREJECTED:
		case TSFAILED:
			if (tradeEventTimes.getResponseReceivedByAdaptorTime() != 0L) {
				trd.setRjctRecvdFrmPrvdr(new Timestamp(tradeEventTimes.getResponseReceivedByAdaptorTime()));
			}
			if (tradeEventTimes.getResponseReceivedByAppTime() != 0L) {
				trd.setRjctRecvdByApp(new Timestamp(tradeEventTimes.getResponseReceivedByAppTime()));
			}
			if (tradeEventTimes.getResponseSentByAppTime() != 0L) {
				trd.setRjctSentByApp(new Timestamp(tradeEventTimes.getResponseSentByAppTime()));
			}
			break;
		default:
			if (tradeEventTimes.getResponseReceivedByAdaptorTime() != 0L) {
				trd.setVrfyRecvdFrmPrvdr(new Timestamp(tradeEventTimes.getResponseReceivedByAdaptorTime()));
			}
			if (tradeEventTimes.getResponseReceivedByAppTime() != 0L) {
				trd.setVrfyRecvdByApp(new Timestamp(tradeEventTimes.getResponseReceivedByAppTime()));
			}
			if (tradeEventTimes.getResponseSentByAppTime() != 0L) {
				trd.setVrfySentByApp(new Timestamp(tradeEventTimes.getResponseSentByAppTime()));
			}
			break;
		}
	}

	/**
	 * Scans the account ids for the entry named "ClientTagID". If several match, the last one
	 * wins; if none match or the list is null, the client tag keeps its previous value.
	 */
	private void transformClientTag(FXSingleLeg trd, MatchEvent matchEvent) {
		if (matchEvent.getAccountIds() != null) {
			for (AccountID accountID : matchEvent.getAccountIds()) {
				if ("ClientTagID".equals(accountID.getAccountId())) {
					trd.setClientTag(accountID.getAccountIdValue());
				}
			}	
		}
	}
	
	// A cover rate is only created for created-verified, verified and rejected events
   	private FXCoverRate createFXCoverRate(SingleLegTrade singleLegTrade, TradeLeg tradeLeg, ApplicationEventCodes appEventCode) throws NullPointerException {
		switch (appEventCode) {
		case EVENT_ESP_TRADE_CREATED_VERIFIED:
		case EVENT_ESP_TRADE_REJECTED:
		case EVENT_ESP_TRADE_VERIFIED:
			// 1. Namespace of the maker legal entity organization
			TradingParty tradingParty = singleLegTrade.getTradingParty(); 
			if (tradingParty == null) {
				throw new NullPointerException("tradingParty");
			}
			Organization legalEntityOrg = tradingParty.getLegalEntityOrganization();
			if (legalEntityOrg == null) {
				throw new NullPointerException("legalEntityOrg");
			}
			Namespace namespace = legalEntityOrg.getNamespace();
			if (namespace == null) {
				throw new NullPointerException("namespace");
			}
			// 2. Cover rate
			FXCoverRate fxCoverRate = new FXCoverRateC();
			fxCoverRate.setNamespace(namespace);
			// 3.
			FXRate fxRate = fxCoverRate.getFXRate();
			if (fxRate == null) {
				throw new NullPointerException("fxRate");
			}
			fxRate.setBaseCurrency(singleLegTrade.getBaseCurrency());
			fxRate.setVariableCurrency(singleLegTrade.getTermCurrency());
			// The trade's own rate basis is preferred, as in the leg transform, else the match event's.
			fxRate.setFXRateBasis(singleLegTrade.getFxRateBasis() != null ? singleLegTrade.getFxRateBasis() : singleLegTrade.getMatchEvent().getFxRateBasis());
			fxRate.setFXRateConvention(fxRate.getFXRateBasis().getFXRateConvention());
			// 4. Market fx rate
			FXRate marketFxRate = FXFactory.newFXRate();
			marketFxRate.setBaseCurrency(singleLegTrade.getBaseCurrency());
			marketFxRate.setVariableCurrency(singleLegTrade.getTermCurrency());
			marketFxRate.setFXRateBasis(fxRate.getFXRateBasis());
			marketFxRate.setFXRateConvention(fxRate.getFXRateConvention());
			// Set cover and market spot rates from the trade leg's cover rate descriptor
			if (singleLegTrade.getOrderRequest() == null) {
				throw new NullPointerException("orderRequest");
			}
			TradeLeg.CoverRateDescriptor coverRateDesc = tradeLeg.getCoverRateDescriptor();
			if (coverRateDesc == null) {
				throw new NullPointerException("coverRateDesc");
			}
			// Only one side of each rate is filled. Buying base sets the offer spot rates, and
			// selling sets the bid spot rates. For example, a buy with cover rate 1.1002 and cover
			// execution rate 1.1000 gives the cover offer 1.1002 and the market offer 1.1000, with
			// both bids unset.
			if (tradeLeg.isBuyingBaseCurrency()) {
				fxRate.setOfferSpotRate(coverRateDesc.getCoverRate());
				marketFxRate.setOfferSpotRate(coverRateDesc.getCoverExecutionRate());
			} else {
				fxRate.setBidSpotRate(coverRateDesc.getCoverRate());
				marketFxRate.setBidSpotRate(coverRateDesc.getCoverExecutionRate());
			}
			fxCoverRate.setMarketFxRate(marketFxRate);
			// 5. FX Cover rate spreads
			// A small margin guards against floating point precision errors
			if (Math.abs(coverRateDesc.getPPSpotSpread()) > 1.0e-10) {
				double ppSpotSpread = MathUtilC.correctFloatingPointsCalculationPrecision(coverRateDesc.getPPSpotSpread());
				fxCoverRate.addSpread(new SpreadElementC("PPSpotSprd", ppSpotSpread));
				fxCoverRate.addSpread(new SpreadElementC("PPCustSprd", ppSpotSpread));
			}
			if (Math.abs(coverRateDesc.getPMSpotSpread()) > 1.0e-10) {
				double pmSpotSpread = MathUtilC.correctFloatingPointsCalculationPrecision(coverRateDesc.getPMSpotSpread());
				fxCoverRate.addSpread(new SpreadElementC("PMSpotSprd", pmSpotSpread));
			}
			if (Math.abs(coverRateDesc.getPMPreTradeSpread()) > 1.0e-10) {
				double pmPreTradeSpread = MathUtilC.correctFloatingPointsCalculationPrecision(coverRateDesc.getPMPreTradeSpread());
				fxCoverRate.addSpread(new SpreadElementC("PMPreSpotSpread", pmPreTradeSpread));
			}
			if (Math.abs(coverRateDesc.getPMPostTradeSpread()) > 1.0e-10){
				double pmPostTradeSpread = MathUtilC.correctFloatingPointsCalculationPrecision(coverRateDesc.getPMPostTradeSpread());
				fxCoverRate.addSpread(new SpreadElementC("PMPostSpotSpread", pmPostTradeSpread));
			}
			// The min and max spreads depend only on their enabled flags, so an enabled spread of
			// zero is still added, unlike the four threshold-tested spreads above.
			if (coverRateDesc.isMinSpreadEnabled()) {
				double minSpread = MathUtilC.correctFloatingPointsCalculationPrecision(coverRateDesc.getPMMinSpread());
				fxCoverRate.addSpread(new SpreadElementC("PMMinSprd", minSpread));
			}
			if (coverRateDesc.isMaxSpreadEnabled()) {
				double maxSpread = MathUtilC.correctFloatingPointsCalculationPrecision(coverRateDesc.getPMMaxSpread());
				fxCoverRate.addSpread(new SpreadElementC("PMMaxSprd", maxSpread));
			}				
			return fxCoverRate;
		default:
			// Every other event returns null, which transformTradeLeg stores as it is, leaving
			// cover-rate creation to a later qualifying event.
			return null;
		}
	}
}
