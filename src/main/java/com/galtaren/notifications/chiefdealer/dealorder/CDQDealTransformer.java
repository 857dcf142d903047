/*
 * Turns trade lifecycle callbacks into persisted deal and order events and chief dealer
 * notifications. Each handler applies a state change through the deal facade, wraps the deal in an
 * application event, persists it with the trade's correlation id and warm-up flag, and notifies
 * the chief dealer. Accept and net create new deals. Verify, reject, cancel and netted fetch the
 * deal created earlier from the deal cache, which queries the database on a miss, so
 * handleTradeAccept must run first for those lookups to hit the cache. When persistMakerDealOrder
 * returns true, each handler repeats its work for a maker-side deal looked up under the legal
 * entity organization's short name.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.mbean.ClientConfMBean;
import com.galtaren.is.common.mbean.ISFactory;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.spaces.ApplicationSpaceEvent;
import com.galtaren.user.Organization;

public class CDQDealTransformer {
	
	private static final Log log = LogFactory.getLog(CDQDealTransformer.class);
	/**
	 * The facades are static, so all transformer instances share one order facade and one deal
	 * facade.
	 */
	private static final SpacesOrderFacade spacesOrderFacade = new SpacesOrderFacadeC();
	private static SpacesDealFacade spacesDealFacade = new SpacesDealFacadeC();
	
	/**
	 * These names go both to the facade calls and to persist. handleTradeNet still creates its
	 * deal under DEAL_CREATE_EVENT_NAME before it applies DEAL_NET_EVENT_NAME.
	 */
	public static final String DEAL_CREATE_EVENT_NAME = "dealCreate";
	public static final String DEAL_VERIFIED_EVENT_NAME = "dealVerified";
	public static final String DEAL_REJECTED_EVENT_NAME = "dealRejected";
	private static final String DEAL_CANCELLED_EVENT_NAME = "dealCancelled";
	private static final String DEAL_NETTED_EVENT_NAME = "dealNetted";
	private static final String DEAL_NET_EVENT_NAME = "dealNet";
	
	/**
	 * Read only in handleTradeRejected, to decide for each organization whether rejections are
	 * notified.
	 */
	private ClientConfMBean clientMBean = ISFactory.getInstance().getClientConfMBean();
	
    /**
     * Deal lookups key on namespace, trade id and order request id, so the taker and maker deals
     * of one trade differ only in the namespace part.
     */
    private CDQDealExpirableCache cdqDealExpirableCache;
    /**
     * Order lookups key on namespace and order request id, so all trades of one order request
     * share a cached order.
     */
    private CDQOrderExpirableCache cdqOrderExpirableCache;

	private ChiefDealerNotifier cdNotifier = new ChiefDealerNotifier();
	
	public CDQDealTransformer(CDQDealExpirableCache cdqDealExpirableCache,
			CDQOrderExpirableCache cdqOrderExpirableCache) {
		this.cdqDealExpirableCache = cdqDealExpirableCache;
		this.cdqOrderExpirableCache = cdqOrderExpirableCache;
	}

	public void handleTradeAccept(SingleLegTrade trade) {
		log.info("dealCreate TransactionID:" + trade.get_id());
		
		Deal deal = spacesDealFacade.dealCreate(trade, DEAL_CREATE_EVENT_NAME);
		
		ApplicationSpaceEvent event = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_ACCEPT);
		PersistenceServiceFactory.getCDQPersistenceService().persist(event, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_CREATE_EVENT_NAME);
		// The deal is cached after it is persisted so that the later handlers for this trade hit
		// the cache. With caching disabled, add does nothing and each later lookup queries the
		// database.
		cdqDealExpirableCache.add(deal);

		if (persistMakerDealOrder(trade)) {
			// create maker deal
			FXSingleLegDeal makerDeal = spacesDealFacade.createMakerDeal(deal, trade);
			
			ApplicationSpaceEvent makerEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_ACCEPT);
			PersistenceServiceFactory.getCDQPersistenceService().persist(makerEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_CREATE_EVENT_NAME);
			cdqDealExpirableCache.add(makerDeal);
	
			// The lookup uses the maker organization short name and the order request id, and a
			// cache miss falls back to a database query. A maker order is therefore created only
			// when neither the cache nor the database holds one, and later trades on the same
			// order request reuse it.
			Order makerOrder = cdqOrderExpirableCache.getMakerOrder(trade);
			if (makerOrder == null) {
				// create maker order, persist it and notify the chief dealer
				makerOrder = spacesOrderFacade.makerOrderCreate(trade, DEAL_CREATE_EVENT_NAME);
				
				ApplicationSpaceEvent makerOrderEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerOrder, ApplicationEventCodes.EVENT_CD_ORDER_SUBMIT);
				PersistenceServiceFactory.getCDQPersistenceService().persist(makerOrderEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_CREATE_EVENT_NAME);
				cdqOrderExpirableCache.add(makerOrder);
				
				// This order notification passes a null deal and sends the order with the order
				// submit code.
				cdNotifier.notifyChiefDealer(null, makerOrder, ApplicationEventCodes.EVENT_CD_ORDER_SUBMIT);
			}
		}
	}

	public void handleTradeVerified(SingleLegTrade trade) {
		log.info("dealVerified TransactionID:" + trade.get_id());

		// The deal is found under the trade namespace, and a cache miss queries the database by
		// trade id.
		Deal deal = cdqDealExpirableCache.get(trade,trade.getNamespaceName());
		spacesDealFacade.dealVerified(trade, deal, DEAL_VERIFIED_EVENT_NAME);
		
		ApplicationSpaceEvent event = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_VERIFY);
		PersistenceServiceFactory.getCDQPersistenceService().persist(event, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_VERIFIED_EVENT_NAME);

		// with netting enabled, the individual trade is notified only when fills are to be shown
		if (trade.getOrderRequest() != null
				&& trade.getOrderRequest().isNettingEnabled()) {
			
			// With netting enabled and show-fills on, the chief dealer is notified. With netting
			// enabled and show-fills off, nothing is sent for this trade. A missing order request
			// or disabled netting always notifies.
			if (trade.getOrderRequest().isShowFills()) {
				cdNotifier.notifyChiefDealer(deal, ApplicationEventCodes.EVENT_CD_TRADE_VERIFY);
			}
		} else {	
			cdNotifier.notifyChiefDealer(deal, ApplicationEventCodes.EVENT_CD_TRADE_VERIFY);
		}
		
		// the order update is persisted without notifying the chief dealer
		Order order = cdqOrderExpirableCache.getOrder(trade);
		
		// The taker order, looked up by trade namespace and order request id, is persisted with
		// the order update code.
		ApplicationSpaceEvent orderEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(order, ApplicationEventCodes.EVENT_ESP_CD_ORDER_UPDATE);
		PersistenceServiceFactory.getCDQPersistenceService().persist(orderEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_VERIFIED_EVENT_NAME);
		
		if (persistMakerDealOrder(trade)) {
			// The maker deal uses the legal entity organization's short name in place of the trade
			// namespace. The trade id and order request id are the same as for the taker deal.
			Deal makerDeal = cdqDealExpirableCache.get(trade,trade.getTradingParty().getLegalEntityOrganization().getShortName());
			spacesDealFacade.dealVerified(trade, makerDeal, DEAL_VERIFIED_EVENT_NAME);
			// The maker counterparty is set after the verified state is applied and before the
			// maker event is built.
			spacesDealFacade.setMakerCpty(makerDeal,trade);
			ApplicationSpaceEvent makerEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_VERIFY);
			PersistenceServiceFactory.getCDQPersistenceService().persist(makerEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_VERIFIED_EVENT_NAME);
			
			cdNotifier.notifyChiefDealer(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_VERIFY);
		}
	}

	
	public void handleTradeRejected(SingleLegTrade trade) {
		log.info("dealRejected TransactionID:" + trade.get_id());

		Deal deal = cdqDealExpirableCache.get(trade,trade.getNamespaceName());
		spacesDealFacade.dealRejected(trade, deal, DEAL_REJECTED_EVENT_NAME);
		
		ApplicationSpaceEvent event = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_REJECT);
		PersistenceServiceFactory.getCDQPersistenceService().persist(event, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_REJECTED_EVENT_NAME);
		
		// Each side's rejection notice follows its own organization's setting: the taker
		// namespace here, the maker organization below.
		if(clientMBean.showRejections(trade.getNamespaceName())){
			cdNotifier.notifyChiefDealer(deal, ApplicationEventCodes.EVENT_CD_TRADE_REJECT);
		}
		
		if (persistMakerDealOrder(trade)) {
		
			// perform the same logic for the maker side as for the trade rejection above
			String makerOrgName = trade.getTradingParty().getLegalEntityOrganization().getShortName();
			// The short name is kept in a local because it serves both the deal lookup and the
			// rejection setting check below.
			Deal makerDeal = cdqDealExpirableCache.get(trade, makerOrgName);
			spacesDealFacade.dealRejected(trade, makerDeal, DEAL_REJECTED_EVENT_NAME);
			spacesDealFacade.setMakerCpty(makerDeal,trade);
			ApplicationSpaceEvent makerEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_REJECT);
			PersistenceServiceFactory.getCDQPersistenceService().persist(makerEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_REJECTED_EVENT_NAME);
			
			if(clientMBean.showRejections(makerOrgName)){
				cdNotifier.notifyChiefDealer(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_REJECT);
			}
		}
	}
	
	
	public void handleTradeCancelled(SingleLegTrade trade) {
		log.info("dealCancelled TransactionID:" + trade.get_id());
		
		Deal deal = cdqDealExpirableCache.get(trade,trade.getNamespaceName());
		spacesDealFacade.dealCancelled(trade, deal, DEAL_CANCELLED_EVENT_NAME);
		
		ApplicationSpaceEvent event = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_CANCEL);
		PersistenceServiceFactory.getCDQPersistenceService().persist(event, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_CANCELLED_EVENT_NAME);
		
		// Cancellation always notifies, with no organization setting checked.
		cdNotifier.notifyChiefDealer(deal, ApplicationEventCodes.EVENT_CD_TRADE_CANCEL);
		
		if (persistMakerDealOrder(trade)) {
		
			// perform the same logic for the maker side as for the trade cancellation above
			Deal makerDeal = cdqDealExpirableCache.get(trade,trade.getTradingParty().getLegalEntityOrganization().getShortName());
			spacesDealFacade.dealCancelled(trade, makerDeal, DEAL_CANCELLED_EVENT_NAME);
			
			ApplicationSpaceEvent makerEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_CANCEL);
			PersistenceServiceFactory.getCDQPersistenceService().persist(makerEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_CANCELLED_EVENT_NAME);
			
			cdNotifier.notifyChiefDealer(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_CANCEL);
		}
	}
	
	
	public void handleTradeNetted(SingleLegTrade trade) {
		log.info("dealNetted TransactionID:" + trade.get_id());

		Deal deal = cdqDealExpirableCache.get(trade,trade.getNamespaceName());
		spacesDealFacade.dealNetted(trade, deal, DEAL_NETTED_EVENT_NAME);
		
		ApplicationSpaceEvent event = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_NETTED);
		PersistenceServiceFactory.getCDQPersistenceService().persist(event, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_NETTED_EVENT_NAME);
		
		// The netted notice is sent with no condition, unlike verification, which depends on the
		// netting and show-fills flags.
		cdNotifier.notifyChiefDealer(deal, ApplicationEventCodes.EVENT_CD_TRADE_NETTED);
		
		if (persistMakerDealOrder(trade)) {
			
			// perform the same logic for the maker side as for the trade netting above
			Deal makerDeal = cdqDealExpirableCache.get(trade,trade.getTradingParty().getLegalEntityOrganization().getShortName());
			spacesDealFacade.dealNetted(trade, makerDeal, DEAL_NETTED_EVENT_NAME);
			
			ApplicationSpaceEvent makerEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_NETTED);
			PersistenceServiceFactory.getCDQPersistenceService().persist(makerEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_NETTED_EVENT_NAME);
			
			cdNotifier.notifyChiefDealer(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_NETTED);
		}
	}
	
	
	public void handleTradeNet(SingleLegTrade trade) {
		log.info("dealNet TransactionID:" + trade.get_id());

		// Unlike handleTradeAccept, the deal is created here and at once marked as net. Neither it
		// nor the maker deal below is added to the deal cache.
		Deal deal = spacesDealFacade.dealCreate(trade, DEAL_CREATE_EVENT_NAME);
		spacesDealFacade.dealNet(trade, deal, DEAL_NET_EVENT_NAME);
		
		ApplicationSpaceEvent event = PersistenceServiceFactory.getCDQPersistenceService().createEvent(deal, ApplicationEventCodes.EVENT_CD_TRADE_NET);
		PersistenceServiceFactory.getCDQPersistenceService().persist(event, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_NET_EVENT_NAME);
		
		cdNotifier.notifyChiefDealer(deal, ApplicationEventCodes.EVENT_CD_TRADE_NET);
		
		if (persistMakerDealOrder(trade)) {
			// create maker deal
			Deal makerDeal = spacesDealFacade.createMakerDeal(deal, trade);  
			spacesDealFacade.dealNet(trade, makerDeal, DEAL_NET_EVENT_NAME);
		
			ApplicationSpaceEvent makerEvent = PersistenceServiceFactory.getCDQPersistenceService().createEvent(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_NET);
			PersistenceServiceFactory.getCDQPersistenceService().persist(makerEvent, trade.getCorrelationId(), trade.isWarmUpObject(), DEAL_NET_EVENT_NAME);
			cdNotifier.notifyChiefDealer(makerDeal, ApplicationEventCodes.EVENT_CD_TRADE_NET);
		}
	}
	
	
	/**
	 * Each handler calls this once per trade to decide whether to repeat its work for the maker
	 * side. For example, a non-broker legal entity with prime broker cover enabled gives true. A
	 * non-broker without cover gives false, and only the taker side is handled.
	 */
	boolean persistMakerDealOrder(SingleLegTrade trade) {
		
		TradingParty tradingParty = trade.getTradingParty();
		Organization legalParty = tradingParty.getLegalEntityOrganization();
		
		// the maker side is persisted when the legal entity is a broker or prime broker cover is enabled
		boolean isBroker = legalParty.isBroker();
		boolean isPrimeBrokerInvolved = trade.getMatchEvent().isPrimeBrokerCoverEnabled();
		
		return (isBroker || isPrimeBrokerInvolved);
	}
	
}
