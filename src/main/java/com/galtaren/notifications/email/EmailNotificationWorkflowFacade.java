/*
 * Turns trade email notifications into email workflow messages. sendWorkflowMessage maps the
 * notification's application event code to a pending, accepted, verified or rejected handler, or
 * to no email for a fixed set of other codes. Trades whose match event requires netting produce no
 * email at all. Each handler fills a per-thread EmailTradeWorkflowHelper from the trade, copies
 * its values into a map of @-prefixed template keys, attaches that map as the message's
 * mailContentMap and passes the message to one static sender. Pending, verified and rejected
 * trades can also email the trading party's organization when it has delayed-verification alerts
 * configured. setEmailWorkflowMessageSender must run before any message is sent.
 */
package com.galtaren.notifications.email;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.ISConstantsC;
import com.galtaren.is.common.email.ISEmailUtil;
import com.galtaren.is.common.email.TradeEmailMBean;
import com.galtaren.is.common.mbean.ISFactory;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.MessageEvent;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageStatus;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.user.Organization;

import java.util.HashMap;
import java.util.Map;

/**
 * Workflow facade that turns trade email notifications into email
 * workflow messages and hands them to the email workflow message sender.
 */
class EmailNotificationWorkflowFacade {
	
	private static final Log LOG = LogFactory.getLog(EmailNotificationWorkflowFacade.class);
	
	/**
	 * Read once when the class loads and shared by every thread: it builds each helper and answers
	 * the accepted and rejected suppression checks.
	 */
	private static final TradeEmailMBean TRADE_EMAIL_MBEAN = ISFactory.getInstance().getTradeEmailMBean();
	
	/**
	 * Each thread gets its own helper, created on its first get and reused for every later call on
	 * that thread. The helper keeps state between populate and its getters, so one shared instance
	 * would mix the values of concurrent trades. Every send path calls populate before reading any
	 * getter.
	 */
	private static final ThreadLocal<EmailTradeWorkflowHelper> EMAIL_TRADE_WORKFLOW_HELPER_THREAD_LOCAL = new ThreadLocal<EmailTradeWorkflowHelper>() {

		@Override
		protected EmailTradeWorkflowHelper initialValue() {
			return new EmailTradeWorkflowHelper(TRADE_EMAIL_MBEAN);
		}
		
	};
	
	/**
	 * Shared by all threads and all send paths. It stays null until setEmailWorkflowMessageSender
	 * runs, and any send before then throws NullPointerException at sendEmail.
	 */
	private static EmailWorkflowMessageSender emailWorkflowMessageSender;

	/**
	 * Prevents instantiation of this static facade.
	 * Throws InstantiationError.
	 */
	private EmailNotificationWorkflowFacade() {
		// Thrown even on a reflective call, so no instance can exist. Every member of the class is
		// static.
		throw new InstantiationError();		
	}
	
	/**
	 * Setter method for setting the email workflow message sender.
	 * 
	 * @param emailWkflMsgSender
	 */
	static void setEmailWorkflowMessageSender(EmailWorkflowMessageSender emailWkflMsgSender) {		
		// Replaces the sender for all threads at once. A null argument is stored as is.
		emailWorkflowMessageSender = emailWkflMsgSender;
	}
		
	/**
	 * Sends the email workflow message(s) matching the notification's application event code.
	 * @param notification the notification carrying the application event code.
	 * @param singleLegTrade the trade for which trade status information is to be sent on workflow.
	 * @throws Exception in case of any errors, or if the event code is unknown or not supported
	 */
	static void sendWorkflowMessage (final Notification notification, final SingleLegTrade singleLegTrade) throws Exception {		
		// Checked before the event code is decoded, so a netting trade returns quietly even when
		// its code is unknown. The match event is dereferenced directly here, so it must not be
		// null.
		if (singleLegTrade.getMatchEvent().isNettingRequired()) {
			LOG.info("ENWF.sendWorkflowMessage(). Skipping Email Notification for trade as netting required was set " +
					"on match event. TrdId:" + singleLegTrade.get_id());
			return;
		}
		// A code that fromCode cannot map throws NullPointerException before any message is built.
		final ApplicationEventCodes appEventCode = getApplicationEventCodes(notification);		
		// The accept and pending codes each have their own handler, the three verified-like codes
		// share one, and the reject code has one. The listed no-op codes end without an email, and
		// any other recognised code falls to default and throws.
		switch (appEventCode) {
			case EVENT_ESP_TRADE_ACCEPT: {
				sendAcceptedTradeWorkflowMsg(singleLegTrade);
			}
			break;		
			case EVENT_ESP_TRADE_PENDING : {
				sendPendingTradeWorkflowMsg(singleLegTrade);
			}
			break;		
			// Both creation-verified and net events are emailed exactly like a verified trade.
			case EVENT_ESP_TRADE_VERIFIED :
			case EVENT_ESP_TRADE_CREATED_VERIFIED :
			case EVENT_ESP_TRADE_NET : 	{
				sendVerifiedTradeWorkflowMsg(singleLegTrade);
			}
			break;							
			case EVENT_ESP_TRADE_REJECTED :	{
				sendRejectedTradeWorkflowMsg(singleLegTrade);
			}
			break;		
			// These events are recognised but send nothing. Removing one from this list would make
			// it throw in default.
			case EVENT_ESP_TRADE_PRE_VERIFIED :
			case EVENT_ESP_TRADE_CREATED_PRE_VERIFIED :
			case EVENT_ESP_TRADE_FAILED :
			case EVENT_ESP_TRADE_CANCEL :
			case EVENT_ESP_NET_TRADE_CANCEL :
			case EVENT_ESP_TRADE_COMPLETED :
			case EVENT_ESP_TRADE_CONFIRMED :
			case EVENT_ESP_TRADE_REQUEST_EXPIRE :
			case EVENT_ESP_TRADE_STP :
			case EVENT_ESP_TRADE_NETTED : {
				break;
			}
			default: {
				// Reached for a code that fromCode recognises but that no case lists; the caller
				// receives a checked Exception.
				throw new Exception ("Invalid appEventCode " + appEventCode.toString());
			}
		}
	}
		
	/**
	 * The order, FI organization and match event are all validated before any send, so a missing
	 * one throws NullPointerException with its name and neither party is emailed. The trading
	 * party and the FI are emailed independently, and the trading party goes first. Each gets a
	 * message only when its own organization returns an email id. A broken trading-party chain
	 * also stops the FI message, because it is resolved first.
	 */
	private static void sendPendingTradeWorkflowMsg (final SingleLegTrade singleLegTrade) throws Exception {
		final SingleLegOrder singleLegOrder = singleLegTrade.getOrderRequest();
		if (singleLegOrder == null) {
			throw new NullPointerException("singleLegOrder");
		}
		final Organization fiOrg = singleLegOrder.getOrganization();
		if (fiOrg == null) {
			throw new NullPointerException("fiOrg");
		}
		final SingleLegOrderMatch matchEvent = singleLegTrade.getMatchEvent();
		if (matchEvent == null) {
			throw new NullPointerException("matchEvent");
		}
		final Organization tradingPartyOrg = getTradingPartyOrg(singleLegTrade);
		final String emailId = getExtSysEmailId(tradingPartyOrg);
		if (emailId != null) {
			sendPendingTradeWorkflowMsgToTradingParty(
					singleLegTrade, singleLegOrder, 
					matchEvent, tradingPartyOrg, emailId);
		}
		final String fiEmailId = getExtSysEmailId(fiOrg);
		if( fiEmailId != null ){
			sendPendingTradeWorkflowMsgToFi(singleLegTrade, 
					singleLegOrder, matchEvent, fiOrg, 
					tradingPartyOrg, fiEmailId);
		}
	}
	
	/**
	 * Sends nothing when the match event has prime-broker cover enabled. The pending state and
	 * order id are seeded into the map and message, and the shared trading-party builder adds the
	 * common fields. It passes the pending event and true, so LP contact information is added to
	 * the email content.
	 */
	private static void sendPendingTradeWorkflowMsgToTradingParty (
			final SingleLegTrade singleLegTrade, final SingleLegOrder singleLegOrder, 
			final SingleLegOrderMatch matchEvent, final Organization tradingPartyOrg, 
			final String emailId) throws Exception {
		if (matchEvent.isPrimeBrokerCoverEnabled()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Not sending email notification to PB for FI-PB pending covered trade " + singleLegTrade.get_id());
			}					
			return;
		}		
		final Map values = new HashMap();
		// Seeded here because the shared builder does not set @TradeState itself.
		values.put("@TradeState", "PENDING");
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();			
		emailWflMsg.setParameterValue("TradeState", "PENDING");
		emailWflMsg.setParameterValue("EventType", "Pending");
		emailWflMsg.setParameterValue("RequestTransactionId", singleLegOrder.get_id());
		sendTradeWorkflowMsgToTradingParty(singleLegTrade, tradingPartyOrg, emailWflMsg, 
				values, ISConstantsC.MSG_EVT_PENDING, true, emailId);		
	}
	
	/**
	 * Sends nothing for prime-broker initiated matches. This path is built from the FI side: the
	 * helper is populated with the order and FI organization, the FI brand is used, and the event
	 * type is PendingForUser. The recipient is the FI organization's delayed-verification id
	 * passed in.
	 */
	private static void sendPendingTradeWorkflowMsgToFi(final SingleLegTrade singleLegTrade, final SingleLegOrder singleLegOrder,
			final SingleLegOrderMatch matchEvent, final Organization fiOrg, final Organization tradingPartyOrg,
			final String emailId) throws Exception {
		if (matchEvent.isPrimeBrokerInitiated()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Not sending email notification to PB for PB-LP pending cover trade " + singleLegTrade.get_id());
			}					
			return;
		}
		final EmailTradeWorkflowHelper helper = EMAIL_TRADE_WORKFLOW_HELPER_THREAD_LOCAL.get();
		// Passing the order and FI organization lets the getters below describe the trade from the
		// FI's side.
		helper.populate(singleLegTrade, singleLegOrder, fiOrg);
		final Map values = new HashMap();
		values.put("@Provider", helper.getProviderName());
		values.put("@TradeExecutionDate", helper.getTradeExecutionDate());
		values.put("@TradeDate", helper.getTradeDate());
		values.put("@TradeExecutionTime", helper.getTradeExecutionTime());
		values.put("@User", helper.getTradeUserName());
		values.put("@DealtAmount", helper.getTradeDealtAmount());
		values.put("@CurrencyPair", helper.getCcyPairName());
		values.put("@Rate", helper.getTradeRate());
		values.put("@BuyCcy", helper.getBuyCcyName());
		values.put("@DealtCcy", helper.getDealtCcyName());
		values.put("@SettledCcy", helper.getSettledCcyName());
		values.put("@TradeType", helper.getTradeType());
		values.put("@LegalEntity", helper.getTradeLegalEntity());
		values.put("@SellCcy", helper.getSellCcyName());
		values.put("@BuySell", helper.getFiBuySellMode());
		values.put("@BuyAmount", helper.getTradeBuyAmount());
		values.put("@SellAmount", helper.getTradeSellAmount());
		values.put("@ValueDate", helper.getTradeValueDate());
		values.put("@TradeTransactionId", singleLegTrade.get_id());
		values.put("@Organization", helper.getTradeOrganization());
		values.put("@OrderId", helper.getOrderId());
		values.put("@TradeState", "PENDING");
		values.put("@BRAND", helper.getEmailBrandName());
		values.put("@SUPPORT_MSG", helper.getEmailSupportMsg());
		values.put("@COPYRIGHT", helper.getEmailCopyRight());
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();
		emailWflMsg.setTopic("LPTradeMailMessage");
		// FI messages use the create event even for a pending trade; only the trading-party
		// pending message uses the pending event.
		emailWflMsg.setEvent(ISConstantsC.MSG_EVT_CREATE);
		emailWflMsg.setStatus(MessageStatus.SUCCESS);
		emailWflMsg.setParameterValue("RequestTransactionId", singleLegOrder.get_id());
		emailWflMsg.setParameterValue("TradeState", "PENDING");
		emailWflMsg.setParameterValue("EventType", "PendingForUser");
		emailWflMsg.setParameterValue("mailContentMap", values);
		// Brand settings go onto the message itself, after the content map is attached.
		helper.setBrandSpecificParameters(emailWflMsg);
		emailWflMsg.setParameterValue("EmailIDForDelayedVerificatn", emailId);
		// LP contact details are added after the map is attached to the message; the message holds
		// the map by reference, so they still reach the email content.
		ISEmailUtil.getInstance().addLPContactInformation(tradingPartyOrg, values);
		emailWorkflowMessageSender.sendEmail(emailWflMsg);
	}
	
	/**
	 * The prime-broker initiated check runs before the order lookups, so such trades return even
	 * when the order or FI organization is missing.
	 */
	private static void sendAcceptedTradeWorkflowMsg (final SingleLegTrade singleLegTrade) throws Exception {
		final SingleLegOrderMatch matchEvent = singleLegTrade.getMatchEvent();
		if (matchEvent == null) {
			throw new NullPointerException("matchEvent");
		}
		if (matchEvent.isPrimeBrokerInitiated()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Not sending email notification to PB for PB-LP accepted cover trade " + singleLegTrade.get_id());
			}					
			return;
		}
		final SingleLegOrder singleLegOrder = singleLegTrade.getOrderRequest();
		if (singleLegOrder == null) {
			throw new NullPointerException("singleLegOrder");
		}
		final Organization fiOrg = singleLegOrder.getOrganization();
		if (fiOrg == null) {
			throw new NullPointerException("fiOrg");
		}
		String fiOrgName = fiOrg.getShortName();
		// An FI with its own request-suppression setting uses only its FI-level flag; an FI
		// without one falls back to the default flag. Example: FI flag false and default true
		// sends the email, and FI flag true stops it regardless of the default.
		if (TRADE_EMAIL_MBEAN.isRequestEmailSuppressedForFI(fiOrgName)) {
			if (TRADE_EMAIL_MBEAN.getSuppressTradeEmailForFIOrg(fiOrgName)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Not sending email notification for accepted trade " + singleLegTrade.get_id() + 
							" as " + "idc.SuppressTradeEmail.Request" + " = "  + 
							true + " for " + fiOrgName + " organization");
				}					
				return;
			}
		} else {	
			if (TRADE_EMAIL_MBEAN.getSuppressTradeEmailDefault()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Not sending email notification for accepted trade " + singleLegTrade.get_id() + 
							" as " + "idc.SuppressTradeEmail.Request" + " = "  + true);
				}					
				return;
			}
		}		
		final EmailTradeWorkflowHelper helper = EMAIL_TRADE_WORKFLOW_HELPER_THREAD_LOCAL.get();
		// The accept event code makes the helper take the trade leg's accepted dealt and settled
		// amounts. @Rate below is the acceptance rate; the other paths use the trade rate.
		helper.populate(singleLegTrade, singleLegOrder, fiOrg, ApplicationEventCodes.EVENT_ESP_TRADE_ACCEPT);
		final Map values = new HashMap();
		values.put("@OrderId", helper.getOrderId());
		values.put("@TradeTransactionId", singleLegTrade.get_id());
		values.put("@Organization", helper.getTradeOrganization());
		values.put("@LegalEntity", helper.getTradeLegalEntity());
		values.put("@User", helper.getTradeUserName());
		values.put("@TradeDate", helper.getTradeDate());
		values.put("@ValueDate", helper.getTradeValueDate());
		values.put("@TradeExecutionDate", helper.getTradeExecutionDate());
		values.put("@TradeType", helper.getTradeType());
		values.put("@CurrencyPair", helper.getCcyPairName());
		values.put("@BuyCcy", helper.getBuyCcyName());
		values.put("@BuyAmount", helper.getTradeBuyAmount());
		values.put("@SellAmount", helper.getTradeSellAmount());
		values.put("@DealtCcy", helper.getDealtCcyName());
		values.put("@SettledCcy", helper.getSettledCcyName());
		values.put("@SellCcy", helper.getSellCcyName());
		values.put("@DealtAmount", helper.getTradeDealtAmount());
		values.put("@Rate", helper.getAcceptanceRate());
		values.put("@Provider", helper.getProviderName());
		values.put("@BuySell", helper.getFiBuySellMode());
		values.put("@BRAND", helper.getEmailBrandName());
		values.put("@SUPPORT_MSG", helper.getEmailSupportMsg());
		values.put("@COPYRIGHT", helper.getEmailCopyRight());
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();
		// The accepted, verified and rejected FI messages use the TRADE topic; both pending
		// messages and every trading-party message use LPTradeMailMessage.
		emailWflMsg.setTopic("TRADE");
		emailWflMsg.setEvent(ISConstantsC.MSG_EVT_CREATE);
		emailWflMsg.setStatus(MessageStatus.SUCCESS);
		emailWflMsg.setParameterValue("EventType", "PriceTaking");
		emailWflMsg.setParameterValue("mailContentMap", values);
		helper.setBrandSpecificParameters(emailWflMsg);
		// Accepted emails always add the organization and user client addresses. The verified and
		// rejected FI emails add them only when the helper's matching check returns true.
		helper.setTradeClientEmailIdForOrg(emailWflMsg);
		helper.setTradeClientEmailIdForUser(emailWflMsg, "PriceTaking");		
		emailWorkflowMessageSender.sendEmail(emailWflMsg);
	}
		
	/**
	 * The trading party is emailed only after manual intervention, and only when its organization
	 * returns an email id. The FI message is sent in every case, after the trading-party one. The
	 * trading-party lookup, and its NullPointerException on a missing link, happen only in the
	 * manual case.
	 */
	private static void sendVerifiedTradeWorkflowMsg (final SingleLegTrade singleLegTrade) throws Exception {
		if (singleLegTrade.isManualInterventionDone()) {
			final Organization tradingPartyOrg = getTradingPartyOrg(singleLegTrade);
			final String emailId = getExtSysEmailId(tradingPartyOrg);
			if (emailId != null) {
				sendVerifiedTradeWorkflowMsgToTradingParty(singleLegTrade, tradingPartyOrg, emailId);
			}
		}
		sendVerifiedTradeWorkflowMsgToFi(singleLegTrade);		
	}
		
	private static void sendVerifiedTradeWorkflowMsgToTradingParty (
			final SingleLegTrade singleLegTrade, final Organization tradingPartyOrg, 
			final String emailId) throws Exception {
		// The map starts empty, so apart from the event type all content comes from the shared
		// builder. Passing false means no LP contact information is added.
		final Map values = new HashMap();
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();			
		emailWflMsg.setParameterValue("EventType", "ManualTradeVerified");
		sendTradeWorkflowMsgToTradingParty(singleLegTrade, tradingPartyOrg, emailWflMsg, 
				values, ISConstantsC.MSG_EVT_CREATE, false, emailId);		
	}
	
	/**
	 * Here populate receives only the trade, whereas the pending, accepted and rejected FI paths
	 * also pass the order and FI organization. No suppression flag is checked on this path.
	 */
	private static void sendVerifiedTradeWorkflowMsgToFi (final SingleLegTrade singleLegTrade) throws Exception {
		final EmailTradeWorkflowHelper helper = EMAIL_TRADE_WORKFLOW_HELPER_THREAD_LOCAL.get();
		helper.populate(singleLegTrade);
		final Map values = new HashMap();
		values.put("@TradeTransactionId", singleLegTrade.get_id());
		values.put("@OrderId", helper.getOrderId());
		values.put("@TradeDate", helper.getTradeDate());
		values.put("@TradeExecutionDate", helper.getTradeExecutionDate());		
		values.put("@TradeExecutionTime", helper.getTradeExecutionTime());
		values.put("@ValueDate", helper.getTradeValueDate());
		values.put("@Organization", helper.getTradeOrganization());
		values.put("@LegalEntity", helper.getTradeLegalEntity());
		// The verified and rejected FI emails carry the organization role, trade name and type;
		// the pending and accepted emails do not.
		values.put("@OrganizationRole", helper.getTradeOrganizationRole());
		values.put("@TradeName", helper.getTradeName());
		values.put("@TradeType", helper.getTradeType());
		values.put("@Type", helper.getType());
		values.put("@CurrencyPair", helper.getCcyPairName());
		values.put("@BuyCcy", helper.getBuyCcyName());
		values.put("@SellCcy", helper.getSellCcyName());
		values.put("@DealtAmount", helper.getTradeDealtAmount());
		values.put("@BuyAmount", helper.getTradeBuyAmount());
		values.put("@SellAmount", helper.getTradeSellAmount());
		values.put("@Rate", helper.getTradeRate());
		values.put("@SettledAmount", helper.getTradeSettledAmount());
		values.put("@SettledAmountInUSD", helper.getTradeSettledAmountInUSD());
		// @Provider comes from the trade party name here. The pending and accepted FI paths use
		// getProviderName, and the trading-party paths use the organization short name.
		values.put("@Provider", helper.getTradePartyName());
		values.put("@ProviderTradeId", helper.getTradePartyId());
		values.put("@BuySell", helper.getFiBuySellMode());
		values.put("@User", helper.getTradeUserName());			
		values.put("@ExternalTradeId", helper.getTradeExternalTradeId());
		values.put("@DealtCcy", helper.getDealtCcyName());
		values.put("@SettledCcy", helper.getSettledCcyName());
		values.put("@BaseCcy", helper.getBaseCcyName());
		values.put("@TermCcy", helper.getVariableCcyName());
		values.put("@Counterparty", helper.getTradeCounterparty());
		values.put("@DefaultLE", helper.getEbsDefaultLegalEntity());
		values.put("@BRAND", helper.getEmailBrandName());
		values.put("@SUPPORT_MSG", helper.getEmailSupportMsg());
		values.put("@COPYRIGHT", helper.getEmailCopyRight());
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();
		emailWflMsg.setTopic("TRADE");
		emailWflMsg.setEvent(ISConstantsC.MSG_EVT_CREATE);
		emailWflMsg.setStatus(MessageStatus.SUCCESS);
		emailWflMsg.setParameterValue("EventType", "TradeVerified");
		emailWflMsg.setParameterValue("mailContentMap", values);			
		helper.setBrandSpecificParameters(emailWflMsg);								
		// Without this check the message goes out with only the brand-specific parameters set by
		// the helper.
		if (helper.isUserSentTradeVerificationEmail()) {
			helper.setTradeClientEmailIdForOrg(emailWflMsg);
			helper.setTradeClientEmailIdForUser(emailWflMsg, "TradeVerified");
		}
		emailWorkflowMessageSender.sendEmail(emailWflMsg);
	}
		
	/**
	 * Auto-cancel takes precedence over manual intervention when both hold. A trade with neither
	 * skips the trading party and keeps the empty state. The FI message is attempted in every
	 * case.
	 */
	private static void sendRejectedTradeWorkflowMsg (final SingleLegTrade singleLegTrade) throws Exception {
		String state = "";
		boolean sendToLp = false;
		if (singleLegTrade.isAutoCancelled()) {
			state = "REJECTED-BY-INTEGRAL";
			sendToLp = true;
		} else if (singleLegTrade.isManualInterventionDone()) {
			state = "ManualTradeRejected";
			sendToLp = true;
		}
		if (sendToLp) {
			final Organization tradingPartyOrg = getTradingPartyOrg(singleLegTrade);
			final String emailId = getExtSysEmailId(tradingPartyOrg);
			if (emailId != null) {
				sendRejectedTradeWorkflowMsgToTradingParty(singleLegTrade, tradingPartyOrg, state, emailId);
			}		
		}
		sendRejectedTradeWorkflowMsgToFi(singleLegTrade);			
	}
	
	/**
	 * Only the auto-cancel state writes the trade state into both the message and the map and
	 * turns on LP contact information. The manual state sets just its event type.
	 */
	private static void sendRejectedTradeWorkflowMsgToTradingParty (
			final SingleLegTrade singleLegTrade, final Organization tradingPartyOrg,
			final String state, final String emailId) throws Exception {
		final Map values = new HashMap();
		boolean setLPSupportInfo = false;
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();
		if (state.equals("REJECTED-BY-INTEGRAL")) {
			setLPSupportInfo = true;
			emailWflMsg.setParameterValue("TradeState", state);
			values.put("@TradeState", state);
			emailWflMsg.setParameterValue("EventType", "RejectedByIntegral");
		} else if (state.equals("ManualTradeRejected")) {
			emailWflMsg.setParameterValue("EventType", "ManualTradeRejected");
		} else {
			LOG.equals("Invalid state=" + state + " for " + singleLegTrade.get_id() +
					" tradingPartyOrg=" + tradingPartyOrg.getShortName() +
					" emailId=" + emailId);
		}
		sendTradeWorkflowMsgToTradingParty(singleLegTrade, tradingPartyOrg, emailWflMsg, 
				values, ISConstantsC.MSG_EVT_CREATE, setLPSupportInfo, emailId);
	}
	
	/**
	 * Shared by the pending, verified and rejected trading-party paths. Callers create the message
	 * and map and may pre-fill them. This method adds the common fields, replacing any caller
	 * value under the same key, then sets the topic, the caller's event and the status.
	 */
	private static void sendTradeWorkflowMsgToTradingParty (final SingleLegTrade singleLegTrade, 
			final Organization tradingPartyOrg, final WorkflowMessage emailWflMsg, final Map values,
			final MessageEvent emailWflMsgEvent, final boolean setLPSupportInfo, final String emailId) 
	throws Exception {
		final EmailTradeWorkflowHelper helper = EMAIL_TRADE_WORKFLOW_HELPER_THREAD_LOCAL.get();
		// The helper is populated from the trade alone. @Provider is then the trading party's
		// short name, not a helper value.
		helper.populate(singleLegTrade);
		values.put("@Provider", tradingPartyOrg.getShortName());
		values.put("@TradeDate", helper.getTradeDate());
		values.put("@TradeExecutionDate", helper.getTradeExecutionDate());
		values.put("@TradeExecutionTime", helper.getTradeExecutionTime());
		values.put("@User", helper.getTradeUserName());
		values.put("@DealtAmount", helper.getTradeDealtAmount());
		values.put("@CurrencyPair", helper.getCcyPairName());
		values.put("@Rate", helper.getTradeRate());
		values.put("@BuyCcy", helper.getBuyCcyName());
		values.put("@DealtCcy", helper.getDealtCcyName());
		values.put("@SettledCcy", helper.getSettledCcyName());
		values.put("@SellCcy", helper.getSellCcyName());
		values.put("@BuySell", helper.getFiBuySellMode());
		values.put("@BuyAmount", helper.getTradeBuyAmount());
		values.put("@SellAmount", helper.getTradeSellAmount());
		values.put("@ValueDate", helper.getTradeValueDate());
		values.put("@TradeTransactionId", singleLegTrade.get_id());
		values.put("@Organization", helper.getTradeOrganization());
		values.put("@OrderId", helper.getOrderId());
		values.put("@BRAND", helper.getEmailBrandName(tradingPartyOrg));
		values.put("@SUPPORT_MSG", helper.getEmailSupportMsg(tradingPartyOrg));
		values.put("@COPYRIGHT", helper.getEmailCopyRight(tradingPartyOrg));		
		emailWflMsg.setTopic("LPTradeMailMessage");
		emailWflMsg.setEvent(emailWflMsgEvent);
		emailWflMsg.setStatus(MessageStatus.SUCCESS);		
		emailWflMsg.setParameterValue("mailContentMap",values);
		helper.setBrandSpecificParameters(emailWflMsg, tradingPartyOrg);		
		// The configured id goes through replaceSemicolonDelimiter before it becomes the recipient
		// parameter.
		final String commaSeparatedEmailId = ISUtilImpl
				.getInstance()
				.replaceSemicolonDelimiter(emailId);
		emailWflMsg.setParameterValue("EmailIDForDelayedVerificatn", commaSeparatedEmailId);
		if (setLPSupportInfo) {
			// The map is the one already attached as mailContentMap, so entries added now still
			// reach the email.
			ISEmailUtil.getInstance().addLPContactInformation(tradingPartyOrg, values);
		}							
		emailWorkflowMessageSender.sendEmail(emailWflMsg);
	}
			
	private static void sendRejectedTradeWorkflowMsgToFi (final SingleLegTrade singleLegTrade) throws Exception {
		SingleLegOrder singleLegOrder = null;
		Organization fiOrg = null;
		// For internal rejection codes 3 and 4 the order and FI organization stay null, no
		// suppression flag is read, and populate receives those nulls. Every other code requires
		// both objects and may stop at the FI-level rejection suppression flag.
		switch (singleLegTrade.getInternalRejectionCode()) {
			case 3: 
			case 4 : {
				// order and FI organization are not looked up for these rejection codes
			}
			break;
			default: {
				singleLegOrder = singleLegTrade.getOrderRequest();
				if (singleLegOrder == null) {
					throw new NullPointerException("singleLegOrder");
				}
				fiOrg = singleLegOrder.getOrganization();
				if (fiOrg == null) {
					throw new NullPointerException("fiOrg");
				}
				if (TRADE_EMAIL_MBEAN.isRejectEmailSuppressedForFI(fiOrg.getShortName())) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Not sending email notification for rejected trade " + singleLegTrade.get_id() +
								", rejection emails are suppressed for " + fiOrg.getShortName() + " organization");
					}
					// A suppressed FI gets no email, but any trading-party message from the caller
					// has already been sent.
					return;
				}
			}
		}		
		final EmailTradeWorkflowHelper helper = EMAIL_TRADE_WORKFLOW_HELPER_THREAD_LOCAL.get();
		helper.populate(singleLegTrade, singleLegOrder, fiOrg);		
		final Map values = new HashMap();
		values.put("@TradeTransactionId", singleLegTrade.get_id());
		values.put("@OrderId", helper.getOrderId());
		values.put("@TradeDate", helper.getTradeDate());
		values.put("@TradeExecutionDate", helper.getTradeExecutionDate());
		values.put("@TradeExecutionTime", helper.getTradeExecutionTime());
		values.put("@Organization", helper.getTradeOrganization());
		values.put("@LegalEntity", helper.getTradeLegalEntity());
		values.put("@OrganizationRole", helper.getTradeOrganizationRole());
		values.put("@TradeName", helper.getTradeName());
		values.put("@TradeType", helper.getTradeType());
		values.put("@CurrencyPair", helper.getCcyPairName());
		values.put("@BuyCcy", helper.getBuyCcyName());
		values.put("@SellCcy", helper.getSellCcyName());
		values.put("@Type", helper.getType());
		values.put("@DealtCcy", helper.getDealtCcyName());
		values.put("@SettledCcy", helper.getSettledCcyName());
		values.put("@ValueDate", helper.getTradeValueDate());
		values.put("@DealtAmount", helper.getTradeDealtAmount());
		values.put("@BuyAmount", helper.getTradeBuyAmount());
		values.put("@SellAmount", helper.getTradeSellAmount());
		values.put("@Rate", helper.getTradeRate());
		values.put("@SettledAmount", helper.getTradeSettledAmount());
		values.put("@Provider", helper.getTradePartyName());
		// @FailureReason appears only in this email and is taken straight from the trade.
		values.put("@FailureReason", singleLegTrade.getRejectionReason());
		values.put("@BuySell", helper.getFiBuySellMode());
		values.put("@User", helper.getTradeUserName());
		values.put("@BRAND", helper.getEmailBrandName());
		values.put("@SUPPORT_MSG", helper.getEmailSupportMsg());
		values.put("@COPYRIGHT", helper.getEmailCopyRight());
		final WorkflowMessage emailWflMsg = MessageFactory.newWorkflowMessage();
		emailWflMsg.setTopic("TRADE");
		emailWflMsg.setEvent(ISConstantsC.MSG_EVT_CREATE);
		emailWflMsg.setStatus(MessageStatus.SUCCESS);
		emailWflMsg.setParameterValue("EventType", "TradeDeclined");
		emailWflMsg.setParameterValue("mailContentMap", values);
		helper.setBrandSpecificParameters(emailWflMsg);
		if (helper.isUserSentTradeRejectionEmail()) {
			helper.setTradeClientEmailIdForOrg(emailWflMsg);
			helper.setTradeClientEmailIdForUser(emailWflMsg, "TradeDeclined");			
		}
		emailWorkflowMessageSender.sendEmail(emailWflMsg);
	}

	private static ApplicationEventCodes getApplicationEventCodes(final Notification notification) 
			throws NullPointerException {
		// When fromCode returns null for an unrecognised code, the method throws a
		// NullPointerException named after the value.
		final ApplicationEventCodes appEventCode = ApplicationEventCodes.fromCode(notification.getAppEventCode());
		if (appEventCode == null) {
			throw new NullPointerException("appEventCode");
		}
		return appEventCode;
	}

	private static Organization getTradingPartyOrg(final SingleLegTrade singleLegTrade) throws NullPointerException {
		// Walks trading party, then legal entity, then organization, and throws
		// NullPointerException named after the first missing link.
		final TradingParty tradingParty = singleLegTrade.getTradingParty();
		if (tradingParty == null) {
			throw new NullPointerException("tradingParty");
		}
		final LegalEntity tradingPartyLe = tradingParty.getLegalEntity();
		if (tradingPartyLe == null) {
			throw new NullPointerException("tradingPartyLe");
		}
		final Organization tradingPartyOrg = tradingPartyLe.getOrganization();
		if (tradingPartyOrg == null) {
			throw new NullPointerException("tradingPartyOrg");
		}
		return tradingPartyOrg;
	}

	/**
	 * Returns the organization's delayed-verification email id, or null when email alerts
	 * are not enabled ("y") for the organization or no email id is configured.
	 */
	private static String getExtSysEmailId(final Organization org) {
		final ExternalSystemId extSysEmailNotification = org.getExternalSystemId(
					"EmailAlertForDelayedVerificatn");
		// Example: a flag of " Y " trims to "Y" and passes. A value of "yes", or a missing flag,
		// returns null without reading the email id.
		if ((extSysEmailNotification == null) ||
			(extSysEmailNotification.getSystemId().trim().equalsIgnoreCase(
					"y") == false)) {			
			if (LOG.isDebugEnabled()) {
				LOG.debug("No external system email notifications for organization " + org.getShortName());
			}
			return null;
		}
		final ExternalSystemId extSysEmailId = org.getExternalSystemId(
					"EmailIDForDelayedVerificatn");
		if (extSysEmailId == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("No external system email for organization " + org.getShortName());
			}
			return null;
		}
		final String systId = extSysEmailId.getSystemId();
		// An empty id counts as not configured. Whitespace-only ids are not trimmed and are
		// returned as they are.
		if ((systId == null) || systId.equals("")) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("No email id for organization external system " + extSysEmailId.getName());
			}
			return null;
		}
		return systId;
	}

}
