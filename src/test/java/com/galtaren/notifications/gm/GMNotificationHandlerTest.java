/*
 * Publishes sample orders and trades with chosen event codes and checks the management objects
 * that arrive on the monitor listener, or on the separate trade listener when that topic is
 * switched on. Each received text is checked for the object name and status and for the
 * organization and broker organization properties. The single notifier thread keeps handling in
 * publish order, so an event that sends nothing is shown skipped when the next message received
 * belongs to the event published after it. Setup publishes the trades' order once with an event
 * that produces no monitor message.
 */
package com.galtaren.notifications.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;

import javax.jms.DeliveryMode;
import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Orders and trades published on the notification topic, sent on as management objects on the monitor topic.
 * One notifier thread, so an event that sends nothing is proven skipped by the message of the event after it.
 */
class GMNotificationHandlerTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static ServerHarness.Listener monitor;
    private static ServerHarness.Listener tradeTopic;

    @BeforeAll
    static void start() throws Exception {
        ServerHarness.only("GM");
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.NotifierPoolSize", "1");
        // Delivery mode 1 and a 600000 ms time to live are set before start() and checked on the
        // separate trade topic, where 1 is JMS NON_PERSISTENT.
        ServerHarness.set("ISCommon", "IDC.IS.Monitor.Trade.DeliveryMode", "1");
        ServerHarness.set("ISCommon", "IDC.IS.Monitor.Trade.TimeToLive", "600000");
        ServerHarness.start();
        monitor = ServerHarness.listen("GridMonitor", true);
        // Read only by the separate trade topic test; the monitor listener must stay empty in that
        // test.
        tradeTopic = ServerHarness.listen("GridMonitorTrade", true);
        // the trades' order, stored with an event that GM does not map
        ServerHarness.publish(ServerHarness.sample("order.json"), SingleLegOrder.class, "ORDERREQUEST", "EVENT_ESP_ORDER_STATE_UPDATE");
    }

    private static ObjectNode doc(String sample, String id) throws Exception {
        return ((ObjectNode) JSON.readTree(ServerHarness.sample(sample))).put("_id", id);
    }

    private static void order(ObjectNode order, String code) throws Exception {
        ServerHarness.publish(order.toString(), SingleLegOrder.class, "ORDERREQUEST", code);
    }

    private static void trade(ObjectNode trade, String code) throws Exception {
        ServerHarness.publish(trade.toString(), SingleLegTrade.class, "TRADE", code);
    }

    /** The next management object's text, checked to be of the given object with the given status. */
    private static String next(ServerHarness.Listener listener, String name, String status) throws Exception {
        TextMessage message = (TextMessage) listener.next(10000);
        // The expected status is the failure text, so a timeout names the message that did not
        // come.
        assertNotNull(message, status);
        String text = message.getText();
        // The trailing comma stops a status such as VERIFIED from matching a longer one that
        // starts the same way.
        assertTrue(text.contains("name=" + name + ", status=" + status + ","), text);
        assertEquals("FI1", message.getStringProperty("Organization"));
        assertEquals("PB1", message.getStringProperty("BrokerOrganization"));
        return text;
    }

    @Test
    void orderSubmitPublishesOrderSubmitted() throws Exception {
        order(doc("order.json", "O-SUBMIT"), "EVENT_ESP_ORDER_SUBMIT");
        String text = next(monitor, "O-SUBMIT", "ORDER_SUBMITTED");
        assertTrue(text.startsWith("OrderManagementObjectC[") && text.contains("corelationId=C1001, cptyAOrg=FI1, brokerForCptyA=PB1"), text);
        assertTrue(text.contains("currencyPair=EUR/USD, buySell=BUY, timeInForce=IOC, orderRate=1.0876, orderAmount=1000000.0"), text);
    }

    @Test
    void verifiedTradePublishesOrderPartialMatchThenVerified() throws Exception {
        trade(doc("trade.json", "T-VERIFIED"), "EVENT_ESP_TRADE_VERIFIED");
        // A verified trade first reports its order O1001 as partially matched, then the trade
        // itself.
        next(monitor, "O1001", "ORDER_PARTIAL_MATCH");
        String text = next(monitor, "T-VERIFIED", "VERIFIED");
        assertTrue(text.contains("orderId=O1001, currencyPair=EUR/USD, tradingParty=FI1-LP1LE, dealtAmount=1000000.0, rate=1.08752"), text);
    }

    @Test
    void acceptPublishesPreSubmitWithoutSnapshotThenSubmittedWithIt() throws Exception {
        ObjectNode trade = doc("trade.json", "T-ACCEPT");
        // with() returns the existing matchEvent object, or adds one when the sample lacks it.
        trade.with("matchEvent").put("marketSnapshot", "EUR/USD 1.08750/1.08752");
        trade(trade, "EVENT_ESP_TRADE_ACCEPT");
        assertTrue(next(monitor, "T-ACCEPT", "PRE-SUBMIT").contains("marketSnapshot=null"));
        assertTrue(next(monitor, "T-ACCEPT", "SUBMITTED").contains("marketSnapshot=EUR/USD 1.08750/1.08752"));
    }

    @Test
    void filledOrderPublishesFilledThenFullMatch() throws Exception {
        order(doc("order.json", "O-FILLED"), "EVENT_ESP_ORDER_FILLED");
        next(monitor, "O-FILLED", "ORDER_FILLED");
        next(monitor, "O-FILLED", "ORDER_FULL_MATCH");
    }

    @Test
    void stateUpdateAndUnmappedEventPublishNothing() throws Exception {
        order(doc("order.json", "O-UPDATE"), "EVENT_ESP_ORDER_STATE_UPDATE");
        trade(doc("trade.json", "T-PRE-VERIFIED"), "EVENT_ESP_TRADE_PRE_VERIFIED");
        order(doc("order.json", "O-CANCEL"), "EVENT_ESP_ORDER_CANCEL");
        // Receiving the cancel's message first shows that the state update and the pre-verified
        // trade sent nothing.
        next(monitor, "O-CANCEL", "ORDER_CANCELLED");
    }

    @Test
    void separateTradeTopicTakesTradesWithItsDeliveryModeAndRiskPosition() throws Exception {
        // Cleared in finally so the other tests keep publishing trades on the monitor topic.
        System.setProperty("IDC.IS.Monitor.SeparateTradeTopic", "true");
        try {
            trade(doc("trade.json", "T-RISK").put("risk", true), "EVENT_ESP_TRADE_CONFIRMED");
            next(tradeTopic, "T-RISK", "CONFIRMED");
            // The risk flag adds a second, RISK-POSITION message on the trade topic after
            // CONFIRMED.
            TextMessage risk = (TextMessage) tradeTopic.next(10000);
            assertTrue(risk.getText().contains("name=T-RISK, status=RISK-POSITION,"), risk.getText());
            assertEquals(DeliveryMode.NON_PERSISTENT, risk.getJMSDeliveryMode());
            // A positive expiration shows the configured time to live was applied.
            assertTrue(risk.getJMSExpiration() > 0);
        } finally {
            System.clearProperty("IDC.IS.Monitor.SeparateTradeTopic");
        }
        // Checked after the property is cleared: the trade topic took both messages and nothing
        // reached the monitor topic.
        assertNull(monitor.next(500));
    }
}
