/*
 * Turns trade notifications into trade tick events: handle filters each incoming notification and
 * publishTradeNotification builds and publishes the event. The constructor fetches the ticker
 * configuration and the TradeTickEvent publisher from the TickerFactory singleton once, and every
 * later call reuses them. A notification gets through only if publishing is enabled, its data type
 * is a SingleLegTrade, its event code is verified, created-verified or net, a complete object is
 * attached, the trade needs no netting and the configured publish tick type accepts it. Inside the
 * try block, any exception is logged and not rethrown.
 */
package com.galtaren.notifications.tradeTicker;

import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.TradeLeg;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;
import com.galtaren.ticker.TickerFactory;
import com.galtaren.ticker.publish.TickEventPublisher;
import com.galtaren.tradeticker.TradeTickEvent;
import com.galtaren.tradeticker.config.TradeTickerConfig;
import com.galtaren.user.Organization;

import java.io.IOException;

public class TradeTickerNotificationHandler implements NotificationHandler {

	private final static Log log = LogFactory.getLog(TradeTickerNotificationHandler.class);

	private final TradeTickerConfig tickerConfig;
	private final TickEventPublisher<TradeTickEvent> tickerPublisher;
	
	public TradeTickerNotificationHandler() {
		// The configuration is cast to TradeTickerConfig, so a ticker service for TradeTickEvent
		// that returns another configuration type makes construction fail with ClassCastException.
		tickerConfig = (TradeTickerConfig) TickerFactory.getInstance().getTickerService(TradeTickEvent.class).getConfiguration();
		tickerPublisher = TickerFactory.getInstance().getTickEventPublisher(TradeTickEvent.class);
		log.info("TradeTickerNotificationHandler initialized.");
	}
	
	@Override
	public void handle(Notification notification) {
		if (log.isDebugEnabled())
			log.debug(notification.toString());
		
		// With publishing disabled, the notification is dropped before any type or event-code
		// check runs.
		if (!tickerConfig.isTickEventPublishingEnabled())
			return;
		
		//step 1: make sure we recognize the data type
		//we expect a SingleLegTrade
		try {
			// isAssignableFrom accepts SingleLegTrade and its subclasses; notifications carrying
			// any other data type are ignored without logging.
			if (!SingleLegTrade.class.isAssignableFrom(notification.getDataObjectType()))
				return;

			// If fromCode yields null, the equals call below throws, and the catch block logs the
			// notification instead of letting the error escape.
			ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
			//publish for verified trades, created-and-verified trades and netted trades
			if (aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_VERIFIED) ||
					aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_CREATED_VERIFIED) ||
					aec.equals(ApplicationEventCodes.EVENT_ESP_TRADE_NET)) {
				
				// A missing complete object is logged as an error and nothing is published.
				Object tradeObj = notification.getCompleteObject();
				if (tradeObj != null) {
					SingleLegTrade trade = (SingleLegTrade) tradeObj;
					if (log.isDebugEnabled())
						log.debug("TTNH.handle trade:" + trade.toString());
					
					if (!trade.getMatchEvent().isNettingRequired()) {
						boolean doPublish = false;
						
						// ALL publishes every trade, CUSTOMER only trades without a covered trade
						// or whose covered trade has no legal entity, and MARKET only trades whose
						// trading party belongs to an external provider or ECN; any other tick
						// type leaves doPublish false.
						switch (tickerConfig.getPublishTickType()) {
							case ALL:
								doPublish = true; 
								break;
							case CUSTOMER:
								// For example, a trade whose covered trade has a legal entity is
								// skipped under CUSTOMER.
								if (trade.getCoveredTrade() == null || trade.getCoveredTrade().getLegalEntity() == null)
									doPublish = true;
								break;
							case MARKET:
								//get counter party B... this will either be market or customer
								Organization cptyBOrg = trade.getTradingParty().getLegalEntityOrganization();
								// MARKET publishes only when the trading party's legal entity
								// organization is an external provider or an ECN.
								if (cptyBOrg.isExternalProvider() || cptyBOrg.isECN())
									doPublish = true;
								break;
						}
								
						if (doPublish) {
							publishTradeNotification(trade);
							if (log.isDebugEnabled())
								log.debug("TTNH.publish trade:" + trade.toString());
						}
						else
							return;
					} else
						return; //all netted trades get published as part of net at app event code "EVENT_ESP_TRADE_NET"
				} else
					log.error("TradeTickerNotificationHandler.handle() : Trade is null.");
			} else
				return; //all unmatched or matchfailed trades should not get published. Will get published as part of verified
			
			return;
		} catch (Exception nse) {
			log.error("Error handling notification:" + notification, nse);
			return;
		}
	}

	/**
	 * Only currency pairs the configuration knows are published (getBufferKeyIndex is not -1);
	 * other pairs are dropped silently. IOException from the publisher propagates to handle, which
	 * logs it.
	 */
	private void publishTradeNotification(SingleLegTrade trade) throws IOException {
		String ccyPair = trade.getCurrencyPairName();
		
		if (tickerConfig.getBufferKeyIndex(ccyPair) != -1) {
			TradeLeg singleLeg = trade.getTradeLeg();
			boolean isBuy = false;
			
			//get buy mode
			OrderRequest.RequestLeg.BuySellMode buySellMode = trade.getOrderRequest().getRequestLeg().getBuySellMode();
			// A missing BuySellMode is logged as a warning and the event is sent as a sell,
			// because isBuy keeps its false default.
			if (buySellMode != null) { 
				switch (buySellMode) {
					case SELL:
						isBuy = false;
						break;
					case BUY:
						isBuy = true;
						break;
				}
			} else
				log.warn("TTNH.publishTradeNotification BuySellMode not set for tradeID:" + trade.get_id());
			
			// The event carries the pair, the leg's spot rate, the side, the execution time and
			// the trade id.
			TradeTickEvent tickEvent = new TradeTickEvent(ccyPair, singleLeg.getSpotRate(), isBuy, 
					trade.getExecutionTime(), trade.get_id());
			
			tickerPublisher.publishEvent(tickEvent);
		}
	}
}
