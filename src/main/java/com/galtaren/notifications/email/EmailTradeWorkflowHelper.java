/*
 * Collects the details of one executed FX spot trade into fields and hands them to email templates
 * as display strings, and fills recipient and branding parameters on an email workflow message. A
 * populate call must come first. It clears the old state, walks from the trade to its order, match
 * event, quote, rate basis, user, legal entities and leg, and throws NullPointerException at the
 * first missing piece. It then derives the buy and sell sides through populateBuySellAttributes.
 * The getters, formatters and address setters only read that shared state, so each instance
 * describes one trade at a time and is overwritten by the next populate.
 */
package com.galtaren.notifications.email;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.email.TradeEmailMBean;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.is.spaces.fx.esp.util.DealingModelUtil;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.model.dealing.MatchEvent;
import com.galtaren.model.dealing.MatchEventPQ;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegOrderMatch;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.TradeLeg;
import com.galtaren.persistence.Namespace;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Contact;
import com.galtaren.user.DisplayPreference;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.user.UserContact;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper to retrieve trade contextual information and send email in an email workflow. 
 * 
 */
class EmailTradeWorkflowHelper {

    /**
     * Logger.
     */
    private static final Log LOG = LogFactory.getLog(EmailTradeWorkflowHelper.class);
    
    /**
     * Decimal formatter of this helper (one helper per thread).
     */
    private final DecimalFormat decimalFormatter = (DecimalFormat) NumberFormat.getNumberInstance();
    
    /**
     * Initial string of the number format.
     */
    private static final String DOUBLE_NUMBER_FORMAT = "#,###,###.";
    
    /**
     * Format for spot rates.
     */
    private static final String SPOT_RATE_FORMAT = "0.0000####";
    
    /**
     * Format for the date string in the email.
     */
    private static final String DATE_FORMAT = "MMM dd,yyyy";
    
    /**
     * Format for the date time string in the email.
     */
    private static final String DATE_TIME_FORMAT = "MMM dd,yyyy HH:mm:ss zzz";
    
    /**
     * MBean is responsible for populating the email template details. 
     */
    private final TradeEmailMBean tradeEmailMBean;
    
    private SingleLegTrade singleLegTrade;
    
    private SingleLegOrder singleLegOrder;
    
    /**
     * Match record taken from the trade; it supplies the leg for the acceptance rate, the quote
     * descriptor for provider names, the fallback rate basis and the prime broker cover flag used
     * by getProviderName.
     */
    private SingleLegOrderMatch matchEvent;
    
    private MatchEvent.MatchEventLeg matchEventLeg;
    
    /**
     * Rate basis from the trade, or from the match event when the trade has none; formatSpotRate
     * reads its spot and inverse spot precisions.
     */
    private FXRateBasis fxRateBasis;
    
    private Namespace namespace;
    
    private Organization fiOrg;
    
    private String fiOrgName;
    
    /**
     * Provider name as shown in the quote descriptor; getProviderName returns it only when the two
     * names differ and prime broker cover is enabled.
     */
    private String maskedLpName;
    
    private String realLpName;
    
    private LegalEntity legalEntity;
    
    private TradingParty tradingParty;
    
    private LegalEntity tradingPartyLegalEntity;
    
    private TradeLeg tradeLeg;
    
    /**
     * Execution timestamp in epoch milliseconds, fed to new Date for both the execution date and
     * the execution time strings; reset sets it to 0.
     */
    private long executionTime;
    
    private User user;
    
    /**
     * May stay null when the user has no preference; the date formatters then fall back to the JVM
     * default time zone.
     */
    private DisplayPreference displayPreference;
    
    private String ccyPairName;
    
    private String baseCcyName;
    
    private String variableCcyName;
    
    /**
     * Label shown to the FI: "Buy", "Sell" or "unknown", chosen from the order's mode and whether
     * the dealt currency is the base currency.
     */
    private String fiBuySellMode;
    
    private String buyCcyName;
    
    private String sellCcyName;
    
    private double buyAmount;
    
    private double sellAmount;
    
    private String dealtCcyName;
    
    /**
     * Amount of the dealt currency. It is the accepted amount for an ESP trade accept event and
     * the plain leg amount when no event is given.
     */
    private double dealtAmount;
    
    /**
     * The pair currency that is not dealt, e.g. USD when EUR is dealt in EUR/USD.
     */
    private String settledCcyName;
    
    private double settledAmount;
    
    private double settledAmountInUSD;
    
    /**
     * Initializes with tradeEmailMBean.
     * @param tradeEmailMBean  The email trade MBean instance
     */
    EmailTradeWorkflowHelper(final TradeEmailMBean tradeEmailMBean) {
        this.tradeEmailMBean = tradeEmailMBean;
    }
    
    /**
     * Populates trade context information with single leg trade.
     * @param trd single leg trade
     * @throws Exception on failure
     */
    void populate(final SingleLegTrade trd) throws Exception {
        // Passes nulls so that the order and the FI organization are taken from the trade itself,
        // and the plain leg amounts are used.
        populate(trd, null, null, null);
    }
    
    /**
     * Populates trade context information with single leg trade, order, and FI organization.
     * @param trd single leg trade
     * @param order a single leg order
     * @param org a financial institute organization
     * @throws Exception on failure
     */
    void populate(final SingleLegTrade trd, final SingleLegOrder order, final Organization org) throws Exception {
        populate(trd, order, org, null);
    }

    /**
     * Populates trade context information with single leg trade, order, and FI organization.
     * The trade amount is retrieved based on the specific application event.
     * @param trd single leg trade
     * @param order a single leg order
     * @param org a financial institute organization
     * @param appEventCode application event
     * @throws NullPointerException a null value encountered from argument or trade context info
     * @throws  IllegalArgumentException an invalid value encountered from trade context info
     */
    void populate(final SingleLegTrade trd, final SingleLegOrder order, final Organization org, 
                final ApplicationEventCodes appEventCode)
                throws NullPointerException, IllegalArgumentException {
        
        // Clears every field first, so a call that throws partway leaves no value from a previous
        // trade behind, only the fields set before the failure.
        reset();
        
        singleLegTrade = trd;
        
        namespace = trd.getNamespace();
        if (namespace == null) {
            throw new NullPointerException("namespace");
        }
        
        executionTime = trd.getExecutionTime();
        
        // An explicit order argument overrides the trade's own order request; without one, the
        // trade must carry an order or the call fails.
        if (order == null) {
            singleLegOrder = trd.getOrderRequest();
            if (singleLegOrder == null) {
                throw new NullPointerException("singleLegOrder");
            }
        } else {
            singleLegOrder = order;
        }
        
        // The FI organization defaults to the order's organization. Its short name is cached for
        // the debug messages in setTradeClientEmailIdForOrg.
        if (org == null) {
            fiOrg = singleLegOrder.getOrganization();
            if (fiOrg == null) {
                throw new NullPointerException("fiOrg");
            }
        } else {
            fiOrg = org;
        }
        fiOrgName = fiOrg.getShortName();        
        
        matchEvent = trd.getMatchEvent();
        if (matchEvent == null) {
            throw new NullPointerException("matchEvent");
        }
        
        matchEventLeg = matchEvent.getMatchEventLeg();
        if (matchEventLeg == null) {
            throw new NullPointerException("matchEventLeg");
        }
        
        MatchEventPQ matchEventPQ = matchEvent.getMatchEventPQ();
        if (matchEventPQ == null) {
            throw new NullPointerException("matchEventPQ");
        }
        
        // The quote used for the trade request gives both the real and the masked provider name;
        // the two are compared later in getProviderName.
        MatchEventPQ.QuoteDescriptor quoteDescriptor = matchEventPQ.getQuoteForTradeRequest();
        if (quoteDescriptor == null) {
            throw new NullPointerException("quoteDescriptor");
        }
        realLpName = quoteDescriptor.getOrgName();
        maskedLpName = quoteDescriptor.getMaskedName();
        
        // The trade's own rate basis wins; the match event's basis is only a fallback. One of the
        // two must be present.
        FXRateBasis tradeFxRateBasis = trd.getFxRateBasis();
        if (tradeFxRateBasis == null) {
            tradeFxRateBasis = matchEvent.getFxRateBasis();
            if (tradeFxRateBasis == null) {
                throw new NullPointerException("fxRateBasis");
            }
        }
        fxRateBasis = tradeFxRateBasis;
        
        user = singleLegOrder.getUser();
        if (user == null) {
            throw new NullPointerException("user");
        }
        
        legalEntity = trd.getLegalEntity();
        if (legalEntity == null) {
            throw new NullPointerException("legalEntity");
        }
        
        tradingParty = trd.getTradingParty();
        if (tradingParty == null) {
            throw new NullPointerException("tradingParty");
        }
        
        tradingPartyLegalEntity = tradingParty.getLegalEntity();
        if (tradingPartyLegalEntity == null) {
            throw new NullPointerException("tradingPartyLegalEntity");
        }
        
        // Not null-checked, unlike the other lookups, because formatDate and formatDateTime handle
        // a missing preference.
        displayPreference = user.getDisplayPreference();
        
        tradeLeg = trd.getTradeLeg();
        if (tradeLeg == null) {
            throw new NullPointerException("tradeLeg");
        }
        
        CurrencyPair ccyPair = singleLegOrder.getCurrencyPair();
        if (ccyPair == null) {
            throw new NullPointerException("ccyPair");
        }
        ccyPairName = ccyPair.getName();
        baseCcyName = ccyPair.getBaseCurrency().getShortName();
        variableCcyName = ccyPair.getVariableCurrency().getShortName();
        
        dealtCcyName = trd.getDealtCurrencyName();
        // Name comparison against the base currency. Example: in EUR/USD with dealt "EUR" the
        // settled currency is "USD"; with dealt "USD" it is "EUR". Any other dealt name also
        // yields the base currency.
        settledCcyName = dealtCcyName.equals(baseCcyName) ? variableCcyName : baseCcyName;
        settledAmountInUSD = tradeLeg.getSettledAmountInUSD();
        
        // Only EVENT_ESP_TRADE_ACCEPT sets amounts here. For any other non-null event code both
        // amounts keep the 0 from reset, and populateBuySellAttributes then throws
        // IllegalArgumentException.
        if (appEventCode != null) {
            switch(appEventCode) {
            case EVENT_ESP_TRADE_ACCEPT:
                dealtAmount = tradeLeg.getAcceptedDealtCurrencyAmount();
                settledAmount = tradeLeg.getAcceptedSettledCurrencyAmount();
                break;
            default:
                break;
            }
        } else {
            dealtAmount = tradeLeg.getDealtAmount();
            settledAmount = tradeLeg.getSettledAmount();
        }
        
        // Runs last because it needs singleLegOrder, singleLegTrade, tradeLeg and both currency
        // names set above.
        populateBuySellAttributes(dealtAmount, settledAmount);
    }
    
    /**
     * Resets attributes of this helper.
     */
    void reset() {
        // Fields are nulled or zeroed one by one; a field added to the class must be added here
        // too, or it survives into the next trade.
        singleLegTrade = null;
        singleLegOrder = null;
        matchEvent = null;
        matchEventLeg = null;
        fxRateBasis = null;
        namespace = null;
        fiOrg = null;
        fiOrgName = null;
        maskedLpName = null;
        realLpName = null;
        legalEntity = null;
        tradingParty = null;
        tradingPartyLegalEntity = null;
        tradeLeg = null;
        executionTime = 0;
        user = null;
        displayPreference = null;
        ccyPairName = null;
        baseCcyName = null;
        variableCcyName = null;
        fiBuySellMode = null;
        buyCcyName = null;
        sellCcyName = null;
        buyAmount = 0;
        sellAmount = 0;
        dealtCcyName = null;
        dealtAmount = 0;
        settledCcyName = null;
        settledAmount = 0;
        settledAmountInUSD = 0;
    }
    
    /**
     * Populates buy / sell attributes with the specified dealt amount and settled amount.
     * @param dealtAmt dealt amount
     * @param settledAmt settled amount 
     * @throws IllegalArgumentException the dealt or settled amount is zero
     */
    void populateBuySellAttributes(final double dealtAmt, final double settledAmt) throws IllegalArgumentException {
        // Exact zero checks; any non-zero value, including a negative one, passes.
        if (dealtAmt == 0) {
            throw new IllegalArgumentException("dealtAmt");
        }
        if (settledAmt == 0) {
            throw new IllegalArgumentException("settledAmt");
        }
        OrderRequest.RequestLeg requestLeg = singleLegOrder.getRequestLeg();
        if (requestLeg == null) {
            throw new NullPointerException("requestLeg");
        }
        OrderRequest.RequestLeg.BuySellMode buySellMode = requestLeg.getBuySellMode();
        if (buySellMode == null) {
            throw new NullPointerException("buySellMode");
        }
        // Which side the FI takes comes from the trade leg, independent of the order's buy/sell
        // mode used for the label.
        boolean isFiBuyingBaseCurrency = tradeLeg.isBuyingBaseCurrency();
        
        // Compares currency objects rather than names. Example: EUR/USD, dealt EUR, order mode BUY
        // gives "Buy". If the FI buys base, then EUR and the dealt amount are the buy side and USD
        // and the settled amount are the sell side.
        if (singleLegTrade.getDealtCurrency().equals(singleLegTrade.getBaseCurrency())) {
            switch(buySellMode) {
            case SELL:
                fiBuySellMode = "Sell";
                break;
            case BUY:
                fiBuySellMode = "Buy";
                break;
            case TWO_WAY:
                fiBuySellMode = "unknown";
                break;
            default:
                fiBuySellMode = "unknown";
                LOG.error("Invalid fiBuySellMode=" + buySellMode + ", orderId " + singleLegOrder.get_id());
                break;
                
            }
            
            // Here the dealt currency is the base currency, so buying base means buying the dealt
            // currency.
            if (isFiBuyingBaseCurrency) {
                buyCcyName = dealtCcyName;
                buyAmount = dealtAmt;
                sellCcyName = settledCcyName;
                sellAmount = settledAmt;
            } else {
                buyCcyName = settledCcyName;
                buyAmount = settledAmt;
                sellCcyName = dealtCcyName;
                sellAmount = dealtAmt;
            }

        } else {
            /*
             * Dealt currency is the variable currency, so the order's buy / sell mode is reversed.
             */
            switch(buySellMode) {
            // Example: EUR/USD with dealt USD and order mode BUY gives "Sell"; SELL gives "Buy";
            // TWO_WAY still gives "unknown" without logging.
            case SELL:
                fiBuySellMode = "Buy";
                break;
            case BUY:
                fiBuySellMode = "Sell";
                break;
            case TWO_WAY:
                fiBuySellMode = "unknown";
                break;
            default:
                fiBuySellMode = "unknown";
                LOG.error("Invalid fiBuySellMode=" + buySellMode + ", orderId " + singleLegOrder.get_id());
                break;
                
            }
            
            // Here the base currency is the settled one, so buying base puts the settled currency
            // and amount on the buy side.
            if (isFiBuyingBaseCurrency) {
                buyCcyName = settledCcyName;
                buyAmount = settledAmt;
                sellCcyName = dealtCcyName;
                sellAmount = dealtAmt;
            } else {
                buyCcyName = dealtCcyName;
                buyAmount = dealtAmt;
                sellCcyName = settledCcyName;
                sellAmount = settledAmt;
            }
        }
    }
    
    /**
     * Organization short name taken from the trade's namespace, which populate requires to be
     * non-null.
     */
    String getTradeOrganization() {
        return namespace.getShortName();
    }
    
    /**
     * The namespace description is used as the organization's role text.
     */
    String getTradeOrganizationRole() {
        return namespace.getDescription();
    }
    
    String getTradeLegalEntity() {
        return legalEntity.getShortName();
    }
    
    /**
     * Default dealing entity of the FI organization, not the trade's legal entity.
     */
    String getEbsDefaultLegalEntity() {
        return fiOrg.getDefaultDealingEntity().getShortName();
    }
    
    String getTradeCounterparty() {
        return tradingPartyLegalEntity.getShortName();
    }
    
    /**
     * Party id and party name both return the short name of the counterparty legal entity's
     * organization.
     */
    String getTradePartyId() {
        return getTradePartyName();
    }
    
    String getTradePartyName() {
        return tradingPartyLegalEntity.getOrganization().getShortName();
    }
    
    /**
     * Example: real "A" and masked "A" gives "A". Real "A" and masked "B" gives "B" only when
     * prime broker cover is enabled on the match, otherwise "A".
     */
    String getProviderName() {
        if (realLpName.equals(maskedLpName)) {
            return realLpName;
        }
        
        if (matchEvent.isPrimeBrokerCoverEnabled()) {
            return maskedLpName;
        } else {
            return realLpName;
        }
    }
    
    String getTradeExternalTradeId() {
        return singleLegTrade.getExternalReferenceId();
    }
    
    String getCcyPairName() {
        return ccyPairName;
    }
    
    public String getBaseCcyName() {
        return baseCcyName;
    }
    
    public String getVariableCcyName() {
        return variableCcyName;
    }
    
    String getFiBuySellMode() {
        return fiBuySellMode;
    }
    
    String getBuyCcyName() {
        return buyCcyName;
    }
    
    String getSellCcyName() {
        return sellCcyName;
    }
    
    /**
     * Formatted with the precision of the buy currency's tick value; see formatAmount.
     */
    String getTradeBuyAmount() {
        return formatAmount(buyCcyName, buyAmount);
    }
    
    String getTradeSellAmount() {
        return formatAmount(sellCcyName, sellAmount);
    }
    
    String getDealtCcyName() {
        return dealtCcyName;
    }
    
    String getTradeDealtAmount() {
        return formatAmount(dealtCcyName, dealtAmount);
    }
    
    String getSettledCcyName() {
        return settledCcyName;
    }
    
    String getTradeSettledAmount() {
        return formatAmount(settledCcyName, settledAmount);
    }
    
    /**
     * The USD figure comes straight from the trade leg and is always formatted with USD precision.
     */
    String getTradeSettledAmountInUSD() {
        return formatAmount("USD", settledAmountInUSD);
    }

    String getOrderId() {
        return singleLegOrder.get_id();
    }
    
    /**
     * Type, trade name and trade type all return the constant "FXSPOT".
     */
    String getType() {
        return getTradeName();
    }
    
    String getTradeName() {
        return "FXSPOT";
    }
    
    String getTradeType() {
        return "FXSPOT";
    }
    
    String getTradeUserName() {
        return user.getShortName();
    }
    
    /**
     * The trade date millis go through IdcDate and back to a JDK Date, then are formatted as "MMM
     * dd,yyyy" in the user's time zone.
     */
    String getTradeDate() {
        IdcDate tradeDate = DateTimeFactory.newDate(new Date(singleLegTrade.getTradeDate()));
        return formatDate(tradeDate.asJdkDate());
    }
    
    String getTradeExecutionDate() {
        return formatDate(new Date(executionTime));
    }
    
    /**
     * Same instant as getTradeExecutionDate, but rendered with time and zone abbreviation.
     */
    String getTradeExecutionTime() {
        return formatDateTime(new Date(executionTime));
    }
    
    String getTradeValueDate() {
        IdcDate valueDate = DateTimeFactory.newDate(new Date(tradeLeg.getValueDate()));
        return formatDate(valueDate.asJdkDate());
    }
    
    /**
     * Rate from the trade leg; getAcceptanceRate uses the match leg's final acceptance rate with
     * the same precision rules.
     */
    String getTradeRate() {
        return formatSpotRate(tradeLeg.getSpotRate());
    }
    
    String getAcceptanceRate() {
        return formatSpotRate(matchEventLeg.getFinalAcceptanceSpotRate());
    }

    /**
     * The fixed minimum and maximum fraction digits override the pattern's 4 to 8 digits. Example:
     * precision 5 turns 1.2 into "1.20000" and 1.23456789 into "1.23457". The inverse precision is
     * used when DealingModelUtil reports the rate as inverted for the variable currency.
     */
    private String formatSpotRate(final double rate) {
        DecimalFormat df = new DecimalFormat(SPOT_RATE_FORMAT);
        if (DealingModelUtil.isRateInverted(fxRateBasis, variableCcyName)) {
            df.setMaximumFractionDigits(fxRateBasis.getInverseSpotPrecision());
            df.setMinimumFractionDigits(fxRateBasis.getInverseSpotPrecision());
        } else {
            df.setMaximumFractionDigits(fxRateBasis.getSpotPrecision());
            df.setMinimumFractionDigits(fxRateBasis.getSpotPrecision());
        }
        return df.format(rate);
    }
    
    
    /**
     * Checks the user property "SEND_EMAIL_FOR_DEAL_VERIFICATION".
     * @return <code>true</code> the user is judged to receive trade verification email. <code>false</code> otherwise.
     */
    boolean isUserSentTradeVerificationEmail() {
        // Missing property means yes. Example: " Y " or "y" gives true, "N" or "" gives false.
        String userSentTradeVerificationEmail = (String) user.getProperty("SEND_EMAIL_FOR_DEAL_VERIFICATION");
        return userSentTradeVerificationEmail == null || userSentTradeVerificationEmail.trim().equalsIgnoreCase("y");
    }
    
    /**
     * Checks the user property "SEND_EMAIL_FOR_DEAL_REJECTION".
     * @return <code>true</code> the user is judged to receive trade rejection email. <code>false</code> otherwise.
     */
    boolean isUserSentTradeRejectionEmail() {
        // Same rule as the verification flag: absent or "y" in any case, after trimming, means the
        // user gets rejection emails.
        String userSentTradeRejectionEmail = (String) user.getProperty("SEND_EMAIL_FOR_DEAL_REJECTION");
        return userSentTradeRejectionEmail == null || userSentTradeRejectionEmail.trim().equalsIgnoreCase("y");
    }
    
    /**
     * Gets the trading support contacts of the FI organization and, if different, of the user's organization,
     * and sets them into the email workflow message.
     * @param emailWflMsg email workflow message
     */
    void setTradeClientEmailIdForOrg(final WorkflowMessage emailWflMsg) throws NullPointerException {

        // Each TradingSupport contact with an address overwrites ClientMailId, so with several
        // such contacts only the last one seen remains. Null entries and contacts without an
        // address are skipped.
        for (Object obj : fiOrg.getContacts()) {
            if (obj == null) {
                continue;
            }
            Contact orgContact = (Contact) obj;
            if (!orgContact.getShortName().equals("TradingSupport")) {
                continue;
            }
            
            String emailAddress = orgContact.getEmailAddress();
            if (emailAddress == null) {
                continue;
            }
            
            // Addresses are passed through replaceSemicolonDelimiter before being stored in the
            // message.
            String emailId = ISUtilImpl.getInstance().replaceSemicolonDelimiter(emailAddress);
            emailWflMsg.setParameterValue("ClientMailId", emailId);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sending Email to Organization " + fiOrgName + " at contact " + emailId);
            }
        }
        
        // Checked only after the FI contacts are written, so a missing user organization throws
        // with ClientMailId already set.
        Organization userOrg = user.getOrganization();
        if (userOrg == null) {
            throw new NullPointerException("userOrg");
        }
        
        // When the user belongs to the FI organization, its contacts were already handled above
        // and are not added twice.
        if (userOrg.isSameAs(fiOrg)) {
            return;
        } 

        // Starts from whatever the FI loop left, possibly null or a value set before this call.
        String emailId = (String) emailWflMsg.getParameterValue("ClientMailId");
        for (Object obj : userOrg.getContacts()) {
            if (obj == null) {
                continue;
            }
            Contact sdContact = (Contact) obj;
            if (!sdContact.getShortName().equals("TradingSupport")) {
                continue;
            }
            
            String emailAddress = sdContact.getEmailAddress();
            if (emailAddress == null) {
                continue;
            }
            
            String sdEmailId = ISUtilImpl.getInstance().replaceSemicolonDelimiter(sdContact.getEmailAddress());
            // A null or empty value takes the first address list as is; later ones are joined with
            // commas. Example: existing "A" plus "B" gives "A,B".
            emailId = (emailId == null || emailId.equalsIgnoreCase("")) ? sdEmailId : emailId + "," + sdEmailId;
            emailWflMsg.setParameterValue("ClientMailId", emailId);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Also sending Email to SD organization " + userOrg.getShortName() + " at contact " + emailId);
            }
        }
    }
    
    /**
     * Gets the user email address from the user contact, and set it into the email workflow message.
     * @param emailWflMsg  declare to pass email parameters
     * @param eventType  trade event type
     */
    void setTradeClientEmailIdForUser(final WorkflowMessage emailWflMsg, final String eventType) {

        // With trading email disabled, the message is left untouched.
        if (!user.isTradingEmailEnabled()) {
            return;
        }
        
        UserContact userContact = user.getContact();
        if (userContact == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("No user contacts available for " + getTradeUserName());
            }
            return;
        }
        
        String userEmailAddress = userContact.getEmailAddress();
        if (userEmailAddress == null || userEmailAddress.equals("")) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("No email address available for " + getTradeUserName());
            }
            return;
        }
        
        // The user's address is appended only for the three event types whose matching ESP email
        // flag is enabled. Otherwise the existing value is written back unchanged, although the
        // debug line still logs it.
        String emailId = (String) emailWflMsg.getParameterValue("ClientMailId");
        if ((eventType.equals("TradeVerified") && user.isEspVerificationEmailEnabled())
                        || (eventType.equals("TradeDeclined") && user.isEspRejectionEmailEnabled())
                        || (eventType.equals("PriceTaking") && user.isEspTradeRequestEmailEnabled())) {
            emailId = emailId == null ? userEmailAddress : emailId + "," + userEmailAddress;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Sending email to user " + getTradeUserName() + " at contact " + userEmailAddress);
        }
        emailWflMsg.setParameterValue("ClientMailId", emailId);
    }

    /**
     * Gets the FI brand name.
     * @return the brand name
     */
    String getEmailBrandName() {
        return tradeEmailMBean.getBrandName(fiOrg);
    }

    String getEmailBrandName(final Organization org) {
        return tradeEmailMBean.getBrandName(org);
    }
    /**
     * Gets the FI support message.
     * @return the support message
     */
    String getEmailSupportMsg() {
        return tradeEmailMBean.getSupportMsg(fiOrg);
    }

    String getEmailSupportMsg(final Organization org) {
        return tradeEmailMBean.getSupportMsg(org);
    }

    /**
     * Gets the FI copyright message.
     * @return the copyright message
     */
    String getEmailCopyRight() {
        return tradeEmailMBean.getCopyright(fiOrg);
    }

    String getEmailCopyRight(final Organization org) {
        return tradeEmailMBean.getCopyright(org);
    }

    /**
     * Sets the brand specific parameters.
     * @param emailWflMsg Pass email parameters
     */
    void setBrandSpecificParameters(final WorkflowMessage emailWflMsg) {
        setBrandSpecificParameters(emailWflMsg, fiOrg);
    }
    
    /**
     * Sets the brand specific parameters.
     * @param emailWflMsg Pass email parameters
     * @param org FI org.
     */
    void setBrandSpecificParameters(final WorkflowMessage emailWflMsg, final Organization org) {
        // Sets four template parameters from the MBean: background and logo enable flags plus
        // their image names, all for the given organization.
        emailWflMsg.setParameterValue("BG_IMG_ENBLD", tradeEmailMBean.isBackgroundImageEnabled(org));
        emailWflMsg.setParameterValue("BG_IMG", tradeEmailMBean.getBackgroundImageName(org));
        emailWflMsg.setParameterValue("LOGO_IMG_ENBLD", tradeEmailMBean.isLogoImageEnabled(org));
        emailWflMsg.setParameterValue("LOGO_IMG", tradeEmailMBean.getLogoImageName(org));
    }
    
    /**
     * Precision is the count of characters after the point in the tick value's string form.
     * Example: tick 0.01 gives "0.01", precision 2 and pattern "#,###,###.00", so 1234567.891
     * becomes "1,234,567.89". Tick 1.0 gives "1.0" and one decimal.
     */
    private String formatAmount(final String ccy, final double amount) {
        int precision = 2;
        
        Currency currency = CurrencyFactory.getCurrency(ccy);
        double tickValue = currency.getTickValue();
        String ccyTickValue = String.valueOf(tickValue);
        
        if (ccyTickValue.contains(".")) {
            precision = ccyTickValue.substring(ccyTickValue.indexOf(".") + 1).length();
        }
        
        // Builds the grouped integer part plus one "0" per decimal, forcing exactly that many
        // fraction digits.
        StringBuilder strBuffer = new StringBuilder(DOUBLE_NUMBER_FORMAT);
        for (int i = 1; i <= precision; i++) {
            strBuffer.append("0");
        }
        
        // String.valueOf of a double always contains '.', so the pattern is applied every time.
        if (String.valueOf(amount).contains(".")) {
            decimalFormatter.applyPattern(strBuffer.toString());
        }
        // The shared decimalFormatter keeps the last applied pattern, which is why each call
        // re-applies its own before formatting.
        return decimalFormatter.format(amount);
    }
    
    /**
     * A new SimpleDateFormat is built for each call; the user's time zone is applied when a
     * display preference exists, otherwise the JVM default zone applies.
     */
    private String formatDate(final Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        if (displayPreference != null) {
            format.setTimeZone(displayPreference.getTimeZone());
        }
        return format.format(date);
    }
    
    /**
     * Adds hours, minutes, seconds and the zone abbreviation, using the same time zone rule as
     * formatDate.
     */
    private String formatDateTime(final Date dateTime) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
        if (displayPreference != null) {
            format.setTimeZone(displayPreference.getTimeZone());
        }
        return format.format(dateTime);
    }
}
