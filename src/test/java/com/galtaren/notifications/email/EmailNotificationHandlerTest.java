/*
 * Publishes sample trades with chosen event codes and checks the email workflow messages that
 * arrive on the TradeEmail listener: the message fields, its parameters and its mail content map.
 * The single notifier thread keeps handling in publish order, so tests that expect no email
 * publish a verified marker trade afterwards and require the marker's message to be the very next
 * one. Trades that produce two messages are collected by EventType, since their relative order is
 * not asserted. Setup publishes the sample order once before any test runs.
 */
package com.galtaren.notifications.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;

import java.util.HashMap;
import java.util.Map;

import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Trades published on the notification topic, turned into email workflow messages on the email topic. One notifier
 * thread, so notifications are handled in the order published: a trade that sends nothing is followed by a marker
 * trade whose message must be the next one.
 */
class EmailNotificationHandlerTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static ServerHarness.Listener emails;

    @BeforeAll
    static void start() throws Exception {
        ServerHarness.only("Email");
        // Set before start() so publish order equals handling order, which assertNothingBefore
        // depends on.
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.NotifierPoolSize", "1");
        ServerHarness.start();
        emails = ServerHarness.listen("TradeEmail", true);
        // Published once for the whole class, ahead of every test's trade.
        ServerHarness.publish(ServerHarness.sample("order.json"), SingleLegOrder.class, "ORDERREQUEST", "EVENT_ESP_ORDER_SUBMIT");
    }

    private static ObjectNode trade(String id) throws Exception {
        return ((ObjectNode) JSON.readTree(ServerHarness.sample("trade.json"))).put("_id", id);
    }

    private static void publish(ObjectNode trade, String code) throws Exception {
        ServerHarness.publish(trade.toString(), SingleLegTrade.class, "TRADE", code);
    }

    /** The next email workflow message (its JSON), checked to carry the selector property. */
    private static JsonNode next() throws Exception {
        // Waits up to 15 seconds; every message must carry the TradingEmail selector property.
        TextMessage message = (TextMessage) emails.next(15000);
        assertNotNull(message, "no email workflow message");
        assertEquals("TradingEmail", message.getStringProperty("selector"));
        return JSON.readTree(message.getText());
    }

    /** The next n messages by EventType. */
    private static Map<String, JsonNode> next(int n) throws Exception {
        Map<String, JsonNode> byType = new HashMap<String, JsonNode>();
        for (int i = 0; i < n; i++) {
            JsonNode message = next();
            // Keyed by the parameters' EventType; two messages with the same type would leave only
            // the later one in the map.
            byType.put(params(message).path("EventType").asText(), message);
        }
        return byType;
    }

    /** Publishes a verified marker trade and checks that its message is the next one. */
    private static void assertNothingBefore(String markerId) throws Exception {
        publish(trade(markerId), "EVENT_ESP_TRADE_VERIFIED");
        JsonNode message = next();
        assertFields(params(message), "EventType=TradeVerified");
        // The marker's own id in the content proves no other message came between the checked
        // trade and the marker.
        assertFields(content(message), "@TradeTransactionId=" + markerId);
    }

    /** Checks the key=value entries of a JSON object: the message, its parameters or its content map. */
    private static void assertFields(JsonNode node, String... entries) {
        for (String entry : entries) {
            // Splits at the first '=' only, e.g. "@TradeTransactionId=T-ACCEPT" gives key
            // "@TradeTransactionId" and value "T-ACCEPT"; later '=' signs stay in the value.
            int eq = entry.indexOf('=');
            // asText(null) on a missing node yields null, so an absent field fails instead of
            // matching an empty value.
            assertEquals(entry.substring(eq + 1), node.path(entry.substring(0, eq)).asText(null), entry);
        }
    }

    private static JsonNode params(JsonNode message) {
        return message.path("parameters");
    }

    private static JsonNode content(JsonNode message) {
        // path() never returns null, so a message without parameters reads every content field as
        // missing and fails the check.
        return params(message).path("mailContentMap");
    }

    @Test
    void acceptedTradePublishesPriceTaking() throws Exception {
        publish(trade("T-ACCEPT"), "EVENT_ESP_TRADE_ACCEPT");
        JsonNode message = next();
        assertFields(message, "topic=TRADE", "event=CREATE", "status=SUCCESS");
        assertFields(params(message), "EventType=PriceTaking", "ClientMailId=support@fi1.example.com,fi1.trader@fi1.example.com",
                "LOGO_IMG=logo.png", "LOGO_IMG_ENBLD=true");
        // Amounts carry thousands separators and two decimals, e.g. 1087520 becomes 1,087,520.00.
        assertFields(content(message), "@TradeTransactionId=T-ACCEPT", "@OrderId=O1001", "@BuySell=Buy", "@BuyCcy=EUR",
                "@BuyAmount=1,000,000.00", "@SellCcy=USD", "@SellAmount=1,087,520.00", "@DealtAmount=1,000,000.00",
                "@CurrencyPair=EUR/USD", "@Rate=1.08752", "@Provider=LP1", "@Organization=FI1", "@LegalEntity=FI1LE",
                "@User=fi1.trader", "@TradeDate=Mar 14,2024", "@ValueDate=Mar 18,2024", "@BRAND=Galtaren FX");
    }

    @Test
    void verifiedTradePublishesTradeVerified() throws Exception {
        publish(trade("T-VERIFY"), "EVENT_ESP_TRADE_VERIFIED");
        JsonNode message = next();
        assertFields(message, "topic=TRADE");
        assertFields(params(message), "EventType=TradeVerified", "ClientMailId=support@fi1.example.com,fi1.trader@fi1.example.com");
        assertFields(content(message), "@Counterparty=LP1LE", "@DefaultLE=FI1LE", "@OrganizationRole=Customer",
                "@SettledAmount=1,087,520.00", "@TradeExecutionTime=Mar 14,2024 10:15:00 GMT");
    }

    /** Slip: the amount in USD keeps USD's precision when the settled currency (JPY) has another. */
    @Test
    void settledAmountInUSDHasUSDPrecision() throws Exception {
        ObjectNode order = ((ObjectNode) JSON.readTree(ServerHarness.sample("order.json"))).put("_id", "O-USDJPY");
        // A USD/JPY order with its own id, published first so the trade can refer to it through
        // orderRequestRef.uid.
        ServerHarness.publish(order.put("currencyPair", "USD/JPY").put("dealtCurrency", "USD").toString(), SingleLegOrder.class, "ORDERREQUEST",
                "EVENT_ESP_ORDER_SUBMIT");
        ObjectNode trade = trade("T-USDJPY").put("currencyPair", "USD/JPY").put("dealtCurrency", "USD").put("fxRateBasis", "USD/JPY");
        ((ObjectNode) trade.path("orderRequestRef")).put("uid", "O-USDJPY");
        ((ObjectNode) trade.path("tradeLegs").get(0)).put("settledAmount", 150000000).put("settledAmountInUSD", 1000000).put("spotRate", 150);
        publish(trade, "EVENT_ESP_TRADE_VERIFIED");
        // The JPY settled amount shows one decimal while the USD amount keeps two.
        assertFields(content(next()), "@SettledAmount=150,000,000.0", "@SettledAmountInUSD=1,000,000.00");
    }

    @Test
    void autoCancelledRejectionGoesToTradingPartyAndFi() throws Exception {
        ObjectNode trade = trade("T-REJECT").put("autoCancelled", true).put("rejectionReason", "Timed out");
        publish(trade, "EVENT_ESP_TRADE_REJECTED");
        // An auto-cancelled rejection yields two messages: one for the provider and one for the
        // taker.
        Map<String, JsonNode> messages = next(2);
        JsonNode lp = messages.get("RejectedByIntegral");
        assertFields(lp, "topic=LPTradeMailMessage");
        assertFields(params(lp), "TradeState=REJECTED-BY-INTEGRAL", "EmailIDForDelayedVerificatn=delayed@lp1.example.com,ops@lp1.example.com");
        assertFields(content(lp), "@LPName=LP1", "@LPSupportEmail=support@lp1.example.com", "@TradeTransactionId=T-REJECT");
        JsonNode fi = messages.get("TradeDeclined");
        assertFields(fi, "topic=TRADE");
        assertFields(content(fi), "@FailureReason=Timed out");
        assertFields(params(fi), "ClientMailId=support@fi1.example.com,fi1.trader@fi1.example.com");
    }

    @Test
    void pendingTradeGoesToBothOrganizations() throws Exception {
        publish(trade("T-PENDING"), "EVENT_ESP_TRADE_PENDING");
        Map<String, JsonNode> messages = next(2);
        JsonNode lp = messages.get("Pending");
        assertFields(lp, "topic=LPTradeMailMessage", "event=PENDING");
        assertFields(content(lp), "@TradeState=PENDING");
        assertFields(params(lp), "RequestTransactionId=O1001", "EmailIDForDelayedVerificatn=delayed@lp1.example.com,ops@lp1.example.com");
        JsonNode fi = messages.get("PendingForUser");
        assertFields(fi, "event=CREATE");
        assertFields(params(fi), "EmailIDForDelayedVerificatn=delayed@fi1.example.com");
        assertFields(content(fi), "@LPName=LP1", "@DealtAmount=1,000,000.00");
    }

    @Test
    void requestSuppressionForFiPublishesNothing() throws Exception {
        // Suppression for FI1 is set only around this test and cleared in finally so other tests
        // still get emails.
        System.setProperty("idc.SuppressTradeEmail.Request.FI1", "true");
        try {
            publish(trade("T-SUPPRESSED"), "EVENT_ESP_TRADE_ACCEPT");
            assertNothingBefore("T-MARK-1");
        } finally {
            System.clearProperty("idc.SuppressTradeEmail.Request.FI1");
        }
    }

    @Test
    void nettingRequiredPublishesNothing() throws Exception {
        ObjectNode trade = trade("T-NETTING");
        ((ObjectNode) trade.path("matchEvent")).put("nettingRequired", true);
        publish(trade, "EVENT_ESP_TRADE_ACCEPT");
        assertNothingBefore("T-MARK-2");
    }
}
