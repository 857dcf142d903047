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
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.HandlerGroup.EMAIL", "Email");
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.Listener.HandlerGroups", "EMAIL");
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.NotifierPoolSize", "1");
        ServerHarness.start();
        emails = ServerHarness.listen("TradeEmail", true);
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
            byType.put(message.path("parameters").path("EventType").asText(), message);
        }
        return byType;
    }

    /** Publishes a verified marker trade and checks that its message is the next one. */
    private static void assertNothingBefore(String markerId) throws Exception {
        publish(trade(markerId), "EVENT_ESP_TRADE_VERIFIED");
        JsonNode message = next();
        assertEquals("TradeVerified", message.path("parameters").path("EventType").asText());
        assertEquals(markerId, message.path("parameters").path("mailContentMap").path("@TradeTransactionId").asText());
    }

    private static String content(JsonNode message, String key) {
        return message.path("parameters").path("mailContentMap").path(key).asText(null);
    }

    private static String param(JsonNode message, String key) {
        return message.path("parameters").path(key).asText(null);
    }

    @Test
    void acceptedTradePublishesPriceTaking() throws Exception {
        publish(trade("T-ACCEPT"), "EVENT_ESP_TRADE_ACCEPT");
        JsonNode message = next();
        assertEquals("TRADE", message.path("topic").asText());
        assertEquals("CREATE", message.path("event").asText());
        assertEquals("SUCCESS", message.path("status").asText());
        assertEquals("PriceTaking", param(message, "EventType"));
        assertEquals("support@fi1.example.com,fi1.trader@fi1.example.com", param(message, "ClientMailId"));
        assertEquals("logo.png", param(message, "LOGO_IMG"));
        assertEquals(true, message.path("parameters").path("LOGO_IMG_ENBLD").asBoolean());
        assertEquals("T-ACCEPT", content(message, "@TradeTransactionId"));
        assertEquals("O1001", content(message, "@OrderId"));
        assertEquals("Buy", content(message, "@BuySell"));
        assertEquals("EUR", content(message, "@BuyCcy"));
        assertEquals("1,000,000.00", content(message, "@BuyAmount"));
        assertEquals("USD", content(message, "@SellCcy"));
        assertEquals("1,087,520.00", content(message, "@SellAmount"));
        assertEquals("1,000,000.00", content(message, "@DealtAmount"));
        assertEquals("EUR/USD", content(message, "@CurrencyPair"));
        assertEquals("1.08752", content(message, "@Rate"));
        assertEquals("LP1", content(message, "@Provider"));
        assertEquals("FI1", content(message, "@Organization"));
        assertEquals("FI1LE", content(message, "@LegalEntity"));
        assertEquals("fi1.trader", content(message, "@User"));
        assertEquals("Mar 14,2024", content(message, "@TradeDate"));
        assertEquals("Mar 18,2024", content(message, "@ValueDate"));
        assertEquals("Galtaren FX", content(message, "@BRAND"));
    }

    @Test
    void verifiedTradePublishesTradeVerified() throws Exception {
        publish(trade("T-VERIFY"), "EVENT_ESP_TRADE_VERIFIED");
        JsonNode message = next();
        assertEquals("TRADE", message.path("topic").asText());
        assertEquals("TradeVerified", param(message, "EventType"));
        assertEquals("support@fi1.example.com,fi1.trader@fi1.example.com", param(message, "ClientMailId"));
        assertEquals("LP1LE", content(message, "@Counterparty"));
        assertEquals("FI1LE", content(message, "@DefaultLE"));
        assertEquals("Customer", content(message, "@OrganizationRole"));
        assertEquals("1,087,520.00", content(message, "@SettledAmount"));
        assertEquals("Mar 14,2024 10:15:00 GMT", content(message, "@TradeExecutionTime"));
    }

    @Test
    void autoCancelledRejectionGoesToTradingPartyAndFi() throws Exception {
        ObjectNode trade = trade("T-REJECT").put("autoCancelled", true).put("rejectionReason", "Timed out");
        publish(trade, "EVENT_ESP_TRADE_REJECTED");
        Map<String, JsonNode> messages = next(2);
        JsonNode lp = messages.get("RejectedByIntegral");
        assertEquals("LPTradeMailMessage", lp.path("topic").asText());
        assertEquals("REJECTED-BY-INTEGRAL", param(lp, "TradeState"));
        assertEquals("delayed@lp1.example.com,ops@lp1.example.com", param(lp, "EmailIDForDelayedVerificatn"));
        assertEquals("LP1", content(lp, "@LPName"));
        assertEquals("support@lp1.example.com", content(lp, "@LPSupportEmail"));
        assertEquals("T-REJECT", content(lp, "@TradeTransactionId"));
        JsonNode fi = messages.get("TradeDeclined");
        assertEquals("TRADE", fi.path("topic").asText());
        assertEquals("Timed out", content(fi, "@FailureReason"));
        assertEquals("support@fi1.example.com,fi1.trader@fi1.example.com", param(fi, "ClientMailId"));
    }

    @Test
    void pendingTradeGoesToBothOrganizations() throws Exception {
        publish(trade("T-PENDING"), "EVENT_ESP_TRADE_PENDING");
        Map<String, JsonNode> messages = next(2);
        JsonNode lp = messages.get("Pending");
        assertEquals("LPTradeMailMessage", lp.path("topic").asText());
        assertEquals("PENDING", lp.path("event").asText());
        assertEquals("PENDING", content(lp, "@TradeState"));
        assertEquals("O1001", param(lp, "RequestTransactionId"));
        assertEquals("delayed@lp1.example.com,ops@lp1.example.com", param(lp, "EmailIDForDelayedVerificatn"));
        JsonNode fi = messages.get("PendingForUser");
        assertEquals("CREATE", fi.path("event").asText());
        assertEquals("delayed@fi1.example.com", param(fi, "EmailIDForDelayedVerificatn"));
        assertEquals("LP1", content(fi, "@LPName"));
        assertEquals("1,000,000.00", content(fi, "@DealtAmount"));
    }

    @Test
    void requestSuppressionForFiPublishesNothing() throws Exception {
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
