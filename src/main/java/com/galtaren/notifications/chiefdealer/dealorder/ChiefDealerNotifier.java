/*
 * Builds chief-dealer text messages from an order or a deal and sends them to users of
 * counterparty A's organization who hold a given view permission. Each call clears a per-thread
 * map, stamps a message id, and lets ClientResponseBuilder fill the map from the domain object. It
 * then picks a ClientDataQueryHelper message builder by event code, passing for orders the names
 * of extra fields to include. Finally it sends the message with the fixed message properties.
 * Order messages go only to the message panel view, while deal messages go to both the message
 * panel and the deal blotter views.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.Order;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.query.ClientDataQueryHelper;
import com.galtaren.is.spaces.fx.client.fxi.ClientResponseBuilder;
import com.galtaren.is.system.notification.NotificationMessageSender;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.user.Organization;

import java.util.HashMap;
import java.util.Map;

public class ChiefDealerNotifier {
    private static Log log = LogFactory.getLog(ChiefDealerNotifier.class);
    /**
     * Each thread gets its own reusable map, with an initial capacity of 128, so concurrent
     * notifications never share data; it is cleared at the start of every call so keys from an
     * earlier message do not leak into the next.
     */
    private static ThreadLocal<Map<String, Object>> TLdataMap = new ThreadLocal<Map<String, Object>>() {

        @Override
        public Map<String, Object> initialValue() {
            return new HashMap<String, Object>(128);
        }
    };

    /**
     * Filled once in the constructor and passed unchanged on every send from this notifier.
     */
    private Map<String, String> jmsProps = new HashMap<String, String>(2);
    
    private static String[] TRADE_ADDITIONAL_PARAMS = {"AverageFilledPrice", "AvgFillPrice", "FilledAmount", "UnFilledAmount", "RequestFilledAmount", "errorDescription", "ResponseRecievedTime", "LPCrossing","LimitRequestReferenceId"};
    private static String[] TRADE_PB_ADDITIONAL_PARAMS = {"errorDescription", "LimitRequestReferenceId", "MR", "MSR", "RequestType","MFP","RequestType"};
    private static String[] TRADE_CANCEL_ADDITIONAL_PARAMS = {"MSR", "MFP" };
    private static String[] TRADE_PB_CANCEL_ADDITIONAL_PARAMS = {"MSR", "MFP" };
    /**
     * The cancel list extends the base order fields with filled and unfilled amounts,
     * ExpiryByScheduler and AvgFillPrice; the expiry list adds only the two amounts.
     */
    private static String[] ORDER_ADDITIONAL_PARAMS = {"OrigOrderRate", "ISOrderId", "OrigOrderAmount", "OrderExcnStrategy"};
    private static String[] ORDER_EXPIRY_ADDITIONAL_PARAMS = {"OrigOrderRate", "ISOrderId", "OrigOrderAmount", "OrderExcnStrategy", "FilledAmount", "UnFilledAmount"};
    private static String[] ORDER_CANCEL_ADDITIONAL_PARAMS = {"OrigOrderRate", "ISOrderId", "OrigOrderAmount", "OrderExcnStrategy", "FilledAmount", "UnFilledAmount", "ExpiryByScheduler", "AvgFillPrice"};

    public ChiefDealerNotifier() {
        jmsProps.put("AckRequired", "true");
        jmsProps.put("MessageType", "ResponseESP_1");
    }

    public void notifyChiefDealer(SingleLegOrder orderRequest, Order order, ApplicationEventCodes ase) {
        Map dataMap = TLdataMap.get();
        dataMap.clear();
        // The message id is the current time in milliseconds.
        dataMap.put("workflowMessageId", System.currentTimeMillis());
        // referenceId is added only when a request is given; the order parameter itself is not
        // checked.
        if(orderRequest != null) {
            dataMap.put("referenceId", orderRequest.getSourceMessageId());
        }
        // The cast requires order to be an FXSingleLegOrderC; any other Order type throws
        // ClassCastException.
        ClientResponseBuilder.getInstance().updateData((FXSingleLegOrderC) order, dataMap);
        String message = null;
        // Codes other than the three below leave message null, and that null is logged and handed
        // to the sender.
        switch (ase) {
            case EVENT_CD_ORDER_SUBMIT:
                message = ClientDataQueryHelper.getInstance().getOrderSubmittedMessage(dataMap, new StringBuilder(1000), ORDER_ADDITIONAL_PARAMS);
                break;
            case EVENT_ESP_CD_ORDER_CANCEL:
                message = ClientDataQueryHelper.getInstance().getOrderCancelledMessage(dataMap, new StringBuilder(1000), ORDER_CANCEL_ADDITIONAL_PARAMS);
                break;
            case EVENT_ESP_CD_ORDER_EXPIRED:
                // Expiry reuses the cancelled-message builder, differing only in the list of extra
                // fields.
                message = ClientDataQueryHelper.getInstance().getOrderCancelledMessage(dataMap, new StringBuilder(1000), ORDER_EXPIRY_ADDITIONAL_PARAMS);
                break;
            default:
                break;
        }
        log.info("Notifying chiefdealer order message=" + message + ", ase=" + ase);
        sendMessageToUserPermission(message, jmsProps, order.getCounterpartyAOrg(), "ChiefDealerMessagePanelView");
    }

    public void notifyChiefDealer(Deal deal, ApplicationEventCodes ase) {
        Map dataMap = TLdataMap.get();
        dataMap.clear();
        dataMap.put("workflowMessageId", System.currentTimeMillis());
        ClientResponseBuilder.getInstance().updateData(deal, dataMap, true);
        String message = null;
        // Netted maps to a cancellation message and net maps to a verification message; there is
        // no default, so other codes leave message null.
        switch (ase) {
            case EVENT_CD_TRADE_VERIFY:
                message = ClientDataQueryHelper.getInstance().getVerificationMessage(dataMap, new StringBuilder(1000));
                break;
            case EVENT_CD_TRADE_CANCEL:
                message = ClientDataQueryHelper.getInstance().getCancellationMessage(dataMap, new StringBuilder(1000));
                break;
            case EVENT_CD_TRADE_NETTED:
                message = ClientDataQueryHelper.getInstance().getCancellationMessage(dataMap, new StringBuilder(1000));
                break;
            case EVENT_CD_TRADE_NET:
                message = ClientDataQueryHelper.getInstance().getVerificationMessage(dataMap, new StringBuilder(1000));
                break;
            case EVENT_CD_TRADE_REJECT:
                message = ClientDataQueryHelper.getInstance().getRejectionMessage(dataMap, new StringBuilder(1000));
                break;
        }
        log.info("Notifying chiefdealer trade message=" + message + ", ase=" + ase);
        // The same message goes to the message panel and then to the deal blotter permission.
        sendMessageToUserPermission(message, jmsProps, deal.getCounterpartyA().getOrganization(), "ChiefDealerMessagePanelView");
        sendMessageToUserPermission(message, jmsProps, deal.getCounterpartyA().getOrganization(), "ChiefDealerDealBlotterView");
    }

    /**
     * Catches every exception, logs it and prints the stack trace, so a failed first send in the
     * deal path does not prevent the second.
     */
    private void sendMessageToUserPermission(String messageContents, Map messageProps, Organization org, String permission) {
        try {
            NotificationMessageSender.sendMessageToUserPermission(messageContents, messageProps, org, permission);
        } catch (Exception e) {
            log.error("sendMessageToUserPermission : Error in sending notification "+e);
            e.printStackTrace();
        }
    }
}
