/*
 * Turns FX order requests and trades into single-leg orders for the Spaces store, and moves those
 * orders through their lifecycle states. orderCreate copies request fields into a new order and
 * one deal leg. makerOrderCreate builds the same order, then rewrites its identity to the trade's
 * maker and flips its side and taker flag. The cancel, filled, expired and failed handlers set the
 * state through the order's state facade, copy fill figures and event times, and stamp a
 * time-to-live from configuration. getMakerOrderForRequest reads an existing order back by
 * namespace and request id.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.RequestClassification;
import com.galtaren.finance.dealing.facade.DealingFacadeFactory;
import com.galtaren.finance.dealing.facade.OrderStateFacade;
import com.galtaren.finance.dealing.facade.config.RequestStateMBean;
import com.galtaren.finance.dealing.fx.FXDealLeg;
import com.galtaren.finance.dealing.fx.FXDealingFactory;
import com.galtaren.finance.dealing.fx.FXSingleLegOrder;
import com.galtaren.is.common.facade.ISFacade;
import com.galtaren.is.common.mbean.ISFactory;
import com.galtaren.is.common.util.ISUtilFactory;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.is.common.util.QuoteConventionUtilC;
import com.galtaren.model.dealing.OrderContingency;
import com.galtaren.model.dealing.OrderRequest;
import com.galtaren.model.dealing.OrderStrategy;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.TimeInForce;
import com.galtaren.query.spaces.SpacesQueryService;
import com.galtaren.query.spaces.fx.esp.query.OrderQueryService;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Facade that converts order requests and trades into Spaces orders and updates their state
 */
public class SpacesOrderFacadeC extends ISFacade implements SpacesOrderFacade {

    /**
     * Shared by every instance; getRequestClassification uses it to turn an order type name into a
     * RequestClassification.
     */
    private static ISUtilImpl isutil = ISUtilFactory.createISUtil();
    /**
     * These statics initialise in textual order, and the accepted-verified state name below reads
     * this MBean, so the MBean must stay declared first.
     */
    protected static RequestStateMBean requestStateMBean = DealingFacadeFactory.getRequestStateMBean();
    protected static String ACCEPT_VERIFIED_STATE_NAME = requestStateMBean.getAcceptedVerifiedStateName();

	/**
	 * Builds a fresh FXSingleLegOrder in the created state from the request, filling one deal leg
	 * from the request's first leg; it stores nothing itself.
	 */
	@Override
    public Order orderCreate(SingleLegOrder orderRequest, String event_name) {
        // We only deal with FXSingleLegOrder for now.
        FXSingleLegOrder order = FXDealingFactory.newFXSingleLegOrder();
        FXDealLeg dealLeg = FXDealingFactory.newFXDealLeg();

        // The order id is the raw request id. The _id adds the namespace short name, so request
        // "R1" in namespace "ORG" gives "R1_ORG".
        order.setOrderId(orderRequest.get_id());
        order.setNamespace(orderRequest.getOrganization().getNamespace());
        //set the _id attribute for order
        String _id = get_id(orderRequest.get_id(), orderRequest.getNamespace().getShortName());
        order.set_id(_id);


        // An empty leg list makes get(0) throw IndexOutOfBoundsException, so a request must carry
        // at least one leg.
        List<OrderRequest.RequestLeg> legs = orderRequest.getRequestLegs();
        // only the first leg is used
        OrderRequest.RequestLeg requestLeg = legs.get(0);

        double amount = requestLeg.getAmount();

        order.setAmount(amount);
        // The submission time in epoch milliseconds feeds both the created date and the submission
        // timestamp.
        order.setCreatedDate(new Date(orderRequest.getOrderRequestEventTimes().getSubmissionTime()));
        // The request's created business date becomes the order's trade date.
        IdcDate valueDate = DateTimeFactory.newDate(new Date(orderRequest.getCreatedBusinessDate()));
        order.setTradeDate(valueDate);
        order.setSubmissionTimestamp(new Timestamp(orderRequest.getOrderRequestEventTimes().getSubmissionTime()));
        order.setExpiryTimestamp(new Timestamp(orderRequest.getExpireTime()));
        order.setCounterpartyAOrg(orderRequest.getOrganization());

        //set time in force classification
        if (TimeInForce.GTC == orderRequest.getTimeInForce()) {
            order.setExpirationClassification("GTC");
        } else if (TimeInForce.GTD == orderRequest.getTimeInForce()) {
            order.setExpirationClassification("GTD");
        } else if (TimeInForce.GFS == orderRequest.getTimeInForce()) {
            order.setExpirationClassification("GFS");
        } else if (TimeInForce.FOK == orderRequest.getTimeInForce()) {
            order.setExpirationClassification("FOK");
        } else if (TimeInForce.DAY == orderRequest.getTimeInForce()) {
            order.setExpirationClassification("DAY");
        } else if (TimeInForce.IOC == orderRequest.getTimeInForce()) {
            order.setExpirationClassification("IOC");
        }
        // The classification comes from the order type's enum name; it is null only for a null
        // request, which would already have failed above.
        RequestClassification reqClsf = getRequestClassification(orderRequest);
        order.setOrderClassification(reqClsf);
        order.setUser(orderRequest.getUser());
        order.setlegalEntityCptyA(orderRequest.getLegalEntity());
        order.setContextInfo(orderRequest.getMarketSnapshot());
        order.setMessageId(orderRequest.getSourceMessageId());
        order.setTransactionId(orderRequest.getTransactionId());
        // The taker flag is the inverse of the request's maker flag; flipMakerAttributes inverts
        // it again for the maker copy.
        order.setTaker(!orderRequest.isMaker());
        // The state facade is looked up on the order itself, so it must be registered under
        // "OrderStateFacade" before this call.
        getStateFacade(order).setCreated();
        order.setOrderMetaData(orderRequest.getOrderMetaData());
        order.setOrderRequestGuid(orderRequest.get_id());

        // The base currency is currency 1, so a base-dealt request means currency 1 is dealt and
        // decides which amount is converted below.
        boolean isCcy1Dealt = orderRequest.getDealtCurrency().equals(orderRequest.getBaseCurrency());

        //processOrderCreate
        double orderRate = requestLeg.getSpotRate();

        // The other-side amount: the term amount is the base amount times the spot rate, the base
        // amount the term amount divided by it. For example, 1,000,000 EUR at 1.25 gives
        // 1,250,000 USD, and 1,250,000 USD at 1.25 gives 1,000,000 EUR.
        double amount2 = isCcy1Dealt ? amount * (orderRate) : amount / (orderRate);

        boolean isBuy = requestLeg.getBuySellMode() == OrderRequest.RequestLeg.BuySellMode.BUY;

        // Buy maps to mode 0 and sell to mode 2; flipMakerAttributes swaps exactly these two
        // values.
        dealLeg.setAcceptedBidOfferMode(isBuy ? 0 : 2);
        dealLeg.setCurrencyPair(orderRequest.getCurrencyPair().toString());
        dealLeg.setCurrency1(orderRequest.getBaseCurrency());
        dealLeg.setCurrency2(orderRequest.getTermCurrency());
        // The dealt amount keeps its own side and the derived amount goes to the other. For
        // example, 1,250,000 USD dealt on EUR/USD at 1.25 gives currency 1 1,000,000 and currency
        // 2 1,250,000. A zero spot rate makes the term side zero when base is dealt, and infinite
        // when term is dealt.
        dealLeg.setCurrency1Amount(isCcy1Dealt ? amount : amount2);
        dealLeg.setCurrency2Amount(isCcy1Dealt ? amount2 : amount);
        dealLeg.setBuyingCurrency1(isBuy);
        dealLeg.setDealtCurrency1(isCcy1Dealt);
        dealLeg.setTenor(requestLeg.getTenor());
        // Rate, original order rate and spot rate all start as the first leg's spot rate.
        dealLeg.setRate(orderRate);
        dealLeg.setOriginalOrderRate(orderRate);
        dealLeg.setOriginalOrderAmount(amount);
        dealLeg.setSpotRate(requestLeg.getSpotRate());

        dealLeg.setFxRateConvention(QuoteConventionUtilC.getInstance().getDefault());
        
        // If the user's organization short name differs from the request organization's, ignoring
        // case, the namespace set earlier is replaced with the request's own namespace. A null
        // user short name keeps the earlier value.
        String userOrg = orderRequest.getUser().getOrganization().getShortName();
        String reqOrg = orderRequest.getOrganization().getShortName();
        
        if (userOrg != null && !userOrg.equalsIgnoreCase(reqOrg)) {
            order.setNamespace(orderRequest.getNamespace());
        }

        order.setFXDealLeg(dealLeg);
        // A zero or negative max show amount is stored as a display limit of 0 at this point.
        double disAmt = orderRequest.getMaxShowAmount();
        if (disAmt > 0) {
            order.setDisplayLimit(disAmt);
        } else {
            order.setDisplayLimit(0);
        }
        // The request type becomes a display string, and the execution flags become an algo
        // strategy name or an empty string.
        order.setOrderType(getOrderType(orderRequest.getType()));
        order.setExecutionStrategy(getOrderExecutionStategy(orderRequest.getExecutionFlags()));

        // A market range of -1 leaves the range unset. Otherwise it is converted to pips, so
        // 0.0005 with a pips factor of 10000 is stored as "5.0".
        if (orderRequest.isMarketRangeOrder()) {
        	double mktRange = orderRequest.getMarketRange();
        	if(mktRange != -1d){
	            double marketRangeInPips = orderRequest.getMarketRange() * orderRequest.getFxRateBasis().getPipsFactor();
	            order.setMarketRange(String.valueOf(marketRangeInPips));
        	} 
        }
        String dealingChannel = orderRequest.getChannel();
        if (dealingChannel != null) {
            order.setDealingChannel(dealingChannel);
        }
        // The execution date starts as the timestamp of the request's current state; the cancel,
        // fill and expiry handlers overwrite it.
        order.setExecutionDate(new Date(orderRequest.getState().getTimestamp()));
        order.setServerManagedOrder(orderRequest.isServerManaged());
        // A trigger, if present, supplies the stop price here and the trigger type near the end.
        if (orderRequest.getOrderTrigger() != null) {
            order.setStopPrice(orderRequest.getOrderTrigger().getTriggerRate());
        }
        // Without a strategy, none of the TWAP or peg fields are touched. The action on expiration
        // is stored as its enum ordinal, so reordering that enum changes the stored values.
        OrderStrategy strategy = orderRequest.getOrderStrategy();
        if (strategy != null) {
                order.setOrderExecutionStartTime(new Timestamp(strategy.getOrderExecutionStartTime()));
                order.setOrderExecutionEndTime(new Timestamp(strategy.getOrderExecutionEndTime()));
                order.setTwapSliceInterval(strategy.getSliceInterval());
                order.setRandomizeTwapSliceInterval(strategy.isRandomizeSliceInterval());
                order.setTwapSliceSize(strategy.getSliceSize());
                order.setRandomizeTwapSliceSize(strategy.isRandomizeSliceSize());
                OrderStrategy.ActionOnExpirationType actionOnExp = strategy.getActionOnExpiration();
                if (actionOnExp != null) {
                        order.setActionOnOrderExpitation(actionOnExp.ordinal());
                }
                order.setTwapSliceRegularSize(strategy.getSliceRegularSize());
                order.setOrderExecutionStrategyName(strategy.getStrategyName());
                order.setTwapMinimumSliceInterval(strategy.getMinSliceInterval());
                order.setTwapSliceTopOfBookPercent(strategy.getSliceTOBPercent());
                order.setTwapFOKSlice(strategy.isSliceFOK());

                order.setPegOffset(strategy.getPegOffsetValue());
                order.setPegOffsetIncrement(strategy.getPegOffsetIncrement());
                order.setPegOffsetIncrementInterval(strategy.getPegOffsetIncrementInterval());
        }

        OrderContingency contingency = orderRequest.getOrderContingency();

        if (contingency != null) {
            // Only an OCO contingency records a linked order id; other contingency types are
            // ignored.
            if (contingency.getType() == OrderContingency.Type.OCO) {
                order.setLinkedOrderId(contingency.getLinkId());
            }
        }

        // broadcast unless the do-not-broadcast flag (0x20) is set
        if ((short)(orderRequest.getExecutionFlags() & 0x20) != 32) {
            // For example, flags of 0x21 mask to 32, so the broadcast flag keeps whatever default
            // the order has.
            order.setBroadcastOrder(true);
        }
        order.setOriginalMaxShowAmount(orderRequest.getOriginalMaxShowAmount());
        // This replaces the display limit chosen above with the request's max show amount exactly
        // as given.
        order.setDisplayLimit(orderRequest.getMaxShowAmount());
        order.setMinFillAmount(requestLeg.getMinFillAmount());
        order.setExecutionFlags(orderRequest.getExecutionFlags());
        order.setClientReferenceId(orderRequest.getClientReferenceId());
        // Execution instructions are dereferenced without a check, so a request without them
        // throws NullPointerException here.
        order.setSecondaryPricePriority(orderRequest.getExecutionInstructions().getSecondaryPricePriority());
        if(orderRequest.getOrderTrigger()!=null){
	        order.setTriggerType(orderRequest.getOrderTrigger().getTriggerType());
        }
        return order;
    }

    /**
     * The classification is looked up by the type's enum name, so a request of type LIMIT is
     * looked up as "LIMIT".
     */
    private RequestClassification getRequestClassification (SingleLegOrder orderRequest) {
        RequestClassification clsfn = null;
        if (orderRequest != null) {
            clsfn = isutil.getRequestClassification(orderRequest.getType().name());
        }
        return clsfn;
    }


	@Override
	public void orderCancel(Order order,
			SingleLegOrder orderRequest, String event_name) {
        // Either argument being null makes this a silent no-op, and the same holds in the expired,
        // filled and failed handlers.
        if (order == null || orderRequest == null) {
            return;
        }
        //set/update the state
        getStateFacade(order).setCancelled();
        // Fill totals are copied at cancel time, so any partial fill reached before cancelling
        // stays on the order.
        order.setFilledAmount(orderRequest.getOrderFilledAmount());
        order.setAverageRate(orderRequest.getOrderAverageFillRate());
        //processOrderCancel
        if (orderRequest.isUnsolicitedCancel())
             order.setUnsolicitedCancelBy("FXI");

        // The cancellation event time, rather than the modified time, supplies both the execution
        // date and the execution timestamp.
        long cancellationTime = orderRequest.getOrderRequestEventTimes().getCancellationTime();
        order.setExecutionDate(new Date(cancellationTime));
        order.setExecutionTimestamp(new Timestamp(cancellationTime));
        order.setCancelledBy(orderRequest.getCancelledBy());
        order.setOrderCancelReason(orderRequest.getCancellationReason());
        //Time to live ttl set
        setSpacesTTL(order);
	}

	/**
	 * Marks the order filled, takes the request's modified time as the fill time and copies the
	 * final filled amount and average rate.
	 */
	@Override
	public void orderFilled(Order order,
			SingleLegOrder orderRequest, String event_name) {
        if (order == null || orderRequest == null) {
            return;
        }
        //set/update the state
        getStateFacade(order).setFilled();

        long filledTime = orderRequest.getModifiedTime();
        order.setExecutionDate(new Date(filledTime));
        order.setExecutionTimestamp(new Timestamp(filledTime));
        order.setFilledAmount(orderRequest.getOrderFilledAmount());
        order.setAverageRate(orderRequest.getOrderAverageFillRate());
        //Time to live ttl set
        setSpacesTTL(order);
	}

    /**
     * The lookup uses the namespace of the trading party's legal entity organization and the
     * request id. It returns null, and logs the query status, when the query does not succeed or
     * finds nothing.
     */
    @Override
    public Order getMakerOrderForRequest(SingleLegTrade trade) {
        Order order = null;
        SpacesQueryService.QueryResult<Order> result = OrderQueryService.queryForOrderById(trade.getTradingParty().getLegalEntityOrganization().getNamespace().getShortName(),trade.getOrderRequest().get_id());
        if(result.getStatus() == SpacesQueryService.QueryResult.Status.SUCCESS)
            order = result.getResult();
        if (order == null)
            log.info("Order not found in database : queryForOrderById(nameSpaceName="+trade.getTradingParty().getLegalEntityOrganization().getNamespace().getShortName()+", orderID=" + trade.getOrderRequest().get_id() + " ). Query status="+result.getStatus().name());

        return order;
    }

	/**
	 * Like cancel, but uses the request's modified time as the expiry time.
	 */
	@Override
	public void orderExpired(Order order,
			SingleLegOrder orderRequest, String event_name) {
        if (order == null || orderRequest == null) {
            return;
        }
        //set/update the state
        getStateFacade(order).setExpired();

        order.setFilledAmount(orderRequest.getOrderFilledAmount());
        order.setAverageRate(orderRequest.getOrderAverageFillRate());

        long expirationTime = orderRequest.getModifiedTime();
        order.setExecutionDate(new Date(expirationTime));
        order.setExecutionTimestamp(new Timestamp(expirationTime));
        //Time to live ttl set
        setSpacesTTL(order);

	}

	/**
	 * Incremental fills are not handled here; every call throws UnsupportedOperationException.
	 */
	@Override
	public void orderFill(Order order,
			SingleLegOrder orderRequest, String event_name) {
		throw new UnsupportedOperationException("Not Supported in Spaces");
	}

	/**
	 * Only the state and the time-to-live change; no fill figures or times are copied.
	 */
	@Override
	public void orderFailed(Order order,
			SingleLegOrder orderRequest, String event_name) {
        if (order == null || orderRequest == null) {
            return;
        }
        //set/update the state
        getStateFacade(order).setFailed();

        //Time to live ttl set
        setSpacesTTL(order);

	}

	/**
	 * orderCreate always builds an FXSingleLegOrder, so this cast holds. The maker copy then
	 * differs only in the fields flipMakerAttributes rewrites.
	 */
	@Override
	public Order makerOrderCreate(SingleLegTrade trade, String event_name) {
        FXSingleLegOrder makerOrder = (FXSingleLegOrder)orderCreate(trade.getOrderRequest(), event_name);

        flipMakerAttributes(makerOrder, trade);
        return makerOrder;
	}

    /**
     * The maker _id is the trade id joined with the maker organization's short name, so trade "T9"
     * for org "BANK" gives "T9_BANK". Namespace, counterparty, legal entity and user are all taken
     * from the trade's maker side.
     */
    private void flipMakerAttributes(FXSingleLegOrder order, SingleLegTrade trade) {

        Organization org = trade.getTradingParty().getLegalEntityOrganization();
        order.set_id(get_id(trade.get_id(), org.getShortName()));
        order.setNamespace(org.getNamespace());
        order.setCounterpartyAOrg(org);
        order.setlegalEntityCptyA(trade.getTradingParty().getLegalEntity());
        order.setUser(trade.getMakerUser());

        //Flip the BID or ASK for the order because for a maker the order is opposite the request
        int bidOffer = order.getFXDealLeg().getAcceptedBidOfferMode();
        // Only modes 0 and 2 are swapped; any other value is left unchanged.
        switch (bidOffer) {
            case 0:
                order.getFXDealLeg().setAcceptedBidOfferMode(2);
                break;
            case 2:
                order.getFXDealLeg().setAcceptedBidOfferMode(0);
                break;
            default:
                //do nothing
        }

        //Flip the IsTaker flag
        order.setTaker(!order.isTaker());
    }


	/**
	 * The bits are tested in a fixed priority, BP then VWAP then SWP. So flags 0x0140 give "BP",
	 * 0x0240 give "VWAP", and none of the three bits give an empty string.
	 */
	private String getOrderExecutionStategy(int executionFlags) {
	    //Execution flag bits for algo strategies
	    final int BP_ORDER =              0x0100;
	    final int VWAP_ORDER =            0x0040;
	    final int SWEEP_ORDER =           0x0200;
	    if ( (executionFlags & BP_ORDER) > 0 ) {
	    	return "BP";
	    }
	    else if ( (executionFlags & VWAP_ORDER) > 0) {
	    	return "VWAP";
	    }
	    else if ( (executionFlags & SWEEP_ORDER) > 0) {
	    	return "SWP";
	    }
	return "";
	}

	/**
	 * Types not listed give an empty string; a null type throws NullPointerException when the
	 * switch runs.
	 */
	private String getOrderType(OrderRequest.Type type) {
		switch (type) {
		case LIMIT:
			return "LIMIT";
		case MARKET:
			return "MKT";
		case STOP:
			return "STOP LIMIT";
		case STOPLIMIT:
			return "REAL STOP LIMIT";
		}
		return "";
	}

    /**
     * The time-to-live is the current time plus the configured number of days; Calendar handles
     * rollover, so 30 days from 15 March is 14 April. Zero leaves any existing time-to-live
     * untouched, and a negative value gives a date in the past.
     */
    private void setSpacesTTL(Order order) {
        Date referenceDate = new Date();
        int ttlInDays = ISFactory.getInstance().getISMBean().getDealOrderExpirationDays();
        if (ttlInDays != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(referenceDate);
            cal.add(Calendar.DATE, ttlInDays);
            Date ttlDate = cal.getTime();
            order.setTimeToLive(ttlDate);
        }
    }


    /**
     * Joins the id and namespace with an underscore; a null id makes the StringBuilder constructor
     * throw NullPointerException.
     */
    private String get_id(String orderId, String namespace ) {
        StringBuilder sb = new StringBuilder(orderId).append("_").append(namespace);
        return sb.toString();
    }

    /**
     * The cast fails with ClassCastException if the object registered under this name is not an
     * OrderStateFacade.
     */
    private OrderStateFacade getStateFacade(Order order) {
        return (OrderStateFacade) order.getFacade("OrderStateFacade");
    }
}
