/*
 * Publishes sample order and trade documents as notifications with chosen event codes, then checks
 * three effects: chief dealer messages on each user's queue, orders and deals read back from the
 * spaces, and log lines captured by an appender on the root logger. Setup pins the notifier pool
 * to one thread before starting, so events are handled in publish order and a later message proves
 * the earlier events are done. The queues and the log list are static and shared by all tests, so
 * each test must drain every message it causes.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.fx.FXSingleLegOrderC;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.persistence.CDQPersistenceService;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.query.spaces.fx.esp.query.DealQueryService;
import com.galtaren.spaces.Metaspaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.TextMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Chief dealer (CDQ) orders and deals stored in the spaces from published order and trade notifications, and the
 * chief dealer messages on the queues of the users who hold the permission. One notifier thread, so a later
 * notification's result shows that the earlier ones are done.
 */
class CDQPersistenceNotificationHandlerTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] USERS = {"fi1.chiefdealer", "fi1.blotter", "fi1.trader", "pb1.ops"};
    /**
     * One listener per entry of USERS, opened after start(); shared across tests, so an undrained
     * message would be read by a later test's next() or fail its none().
     */
    private static final Map<String, ServerHarness.Listener> queues = new HashMap<String, ServerHarness.Listener>();
    /**
     * Every log event since setup, from any thread; guarded by its own monitor because appends
     * come from notifier threads while the test thread scans it in logged().
     */
    private static final List<LoggingEvent> logged = new ArrayList<LoggingEvent>();

    @BeforeAll
    static void start() throws Exception {
        ServerHarness.only("DealOrderPersistence");
        // Set before start() so the single notifier thread is in force from the first event; a
        // marker event's message then shows that everything published before it was handled.
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.NotifierPoolSize", "1");
        ServerHarness.start();
        // Records log events so tests can assert on results the handler only logs, such as cache
        // hits, cache misses and refused events.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                synchronized (logged) {
                    logged.add(event);
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        for (String user : USERS) {
            // Queue name is the prefix plus the user, e.g. ChiefDealer.fi1.blotter; the map key is
            // the bare user.
            queues.put(user, ServerHarness.listen("ChiefDealer." + user, false));
        }
    }

    private static ObjectNode order(String id) throws Exception {
        // Each call rereads the sample, so edits to one document never leak into another; only _id
        // is replaced.
        ObjectNode doc = (ObjectNode) JSON.readTree(ServerHarness.sample("order.json"));
        return doc.put("_id", id);
    }

    private static ObjectNode trade(String id, String orderId, String tradingParty, String makerUser) throws Exception {
        ObjectNode doc = (ObjectNode) JSON.readTree(ServerHarness.sample("trade.json"));
        ((ObjectNode) doc.get("orderRequestRef")).put("uid", orderId);
        return doc.put("_id", id).put("tradingParty", tradingParty).put("makerUser", makerUser);
    }

    private static void publishOrder(ObjectNode doc, String code) throws Exception {
        ServerHarness.publish(doc.toString(), SingleLegOrder.class, "ORDERREQUEST", code);
    }

    private static void publishTrade(ObjectNode doc, String code) throws Exception {
        ServerHarness.publish(doc.toString(), SingleLegTrade.class, "TRADE", code);
    }

    /** The next chief dealer message of the user, which must come. */
    private static String next(String user) throws Exception {
        // Waits up to 10 seconds; a missing message or one without the ResponseESP_1 type property
        // fails the test before its text is returned.
        TextMessage message = (TextMessage) queues.get(user).next(10000);
        assertNotNull(message, "no message for " + user);
        assertEquals("ResponseESP_1", message.getStringProperty("MessageType"));
        return message.getText();
    }

    private static void none(String... users) throws Exception {
        for (String user : users) {
            // Only checks that nothing arrives within 300 ms per user, so it must run after the
            // expected messages have been read.
            assertNull(queues.get(user).next(300), "message for " + user);
        }
    }

    private static void assertMessage(String text, String type, String... fields) {
        // The type must be the very first field, so "OrderSubmitted" cannot be satisfied by a
        // field elsewhere in the text.
        assertTrue(text.startsWith("MessageType=" + type + "|"), text);
        for (String field : fields) {
            // The leading pipe anchors the key: "|OrderId=O1|" cannot match inside
            // "|ISOrderId=O1_FI1|". A field given with a trailing pipe must match the whole value;
            // one without, such as UnFilledAmount=1000000.0, also matches a longer value that
            // starts with it.
            assertTrue(text.contains("|" + field), field + " not in " + text);
        }
    }

    private static FXSingleLegOrderC storedOrder(String namespace, String id) {
        // Stored order ids are the order id, an underscore and the organization, e.g. O1 in
        // namespace FI1 is O1_FI1; partialFillIsRefused expects null when nothing was stored.
        return Metaspaces.getInstance().read("TRADING", CDQPersistenceService.ORDER_SPACE, namespace, id, FXSingleLegOrderC.class);
    }

    /** Waits for the deal of the namespace with the transaction id to reach the state (an earlier write's notification may be stored back for a moment). */
    private static Deal awaitDeal(String namespace, String transactionId, String state) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Deal deal;
        do {
            deal = DealQueryService.queryForDealById(namespace, transactionId, true).getResult();
        } while ((deal == null || !state.equals(deal.getState())) && System.currentTimeMillis() < end && sleep());
        assertNotNull(deal, "no deal " + transactionId + " in " + namespace);
        assertEquals(state, deal.getState());
        return deal;
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(50);
        // Always true so the pause can sit as the last operand of the loop condition without
        // changing its outcome.
        return true;
    }

    private static boolean logged(Level level, String text) {
        synchronized (logged) {
            // Matches either the rendered message or the string form of an attached throwable, so
            // errors reported only through an exception are found too.
            return logged.stream().anyMatch(e -> e.getLevel().equals(level) && (e.getRenderedMessage().contains(text)
                    || e.getThrowableInformation() != null && String.valueOf(e.getThrowableInformation().getThrowable()).contains(text)));
        }
    }

    @Test
    void orderSubmitThenCancel() throws Exception {
        publishOrder(order("O1"), "EVENT_ESP_ORDER_SUBMIT");
        assertMessage(next("fi1.chiefdealer"), "OrderSubmitted", "OrderId=O1|", "Organization=FI1|", "User=fi1.trader|", "OrderType=LIMIT|",
                "TimeInForce=IOC|", "OrderStatus=Created|", "CurrencyPair=EUR/USD|", "BuySell=Buy|", "DealtCurrency=EUR|",
                "OrderAmount=1000000.0|", "ISOrderId=O1_FI1|", "OrigOrderAmount=1000000.0|");
        none("fi1.blotter", "fi1.trader", "pb1.ops");
        FXSingleLegOrderC stored = storedOrder("FI1", "O1_FI1");
        assertEquals("Created", stored.getState());
        assertEquals(1.0876, stored.getFXDealLeg().getRate());
        assertEquals("STDQOTCNV", stored.getFXDealLeg().getFxRateConvention().getShortName());

        // The same O1 document with nothing filled, so the cancel must report the full 1000000.0
        // as unfilled.
        ObjectNode cancel = order("O1").put("orderFilledAmount", 0).put("cancelledBy", "fi1.trader");
        publishOrder(cancel, "EVENT_ESP_ORDER_CANCEL");
        assertMessage(next("fi1.chiefdealer"), "OrderCancelled", "OrderId=O1|", "OrderStatus=Cancelled|", "UnFilledAmount=1000000.0");
        // The cancel found the order cached by the submit under the key organization.orderId.
        assertTrue(logged(Level.INFO, "Cache hit, key=FI1.O1"));
        assertEquals("Cancelled", storedOrder("FI1", "O1_FI1").getState());
        none("fi1.blotter", "fi1.trader");
    }

    /** Slips: a term-dealt order's base amount is the amount divided by the rate, and its execution strategy is stored. */
    @Test
    void termDealtOrderKeepsItsBaseAmountAndStrategy() throws Exception {
        ObjectNode order = order("O8").put("dealtCurrency", "USD");
        ((ObjectNode) order.get("requestLegs").get(0)).put("amount", 1087600);
        ((ObjectNode) order.get("executionInstructions")).putObject("orderStrategy").put("strategyName", "TWAP").put("sliceInterval", 5000);
        publishOrder(order, "EVENT_ESP_ORDER_SUBMIT");
        assertMessage(next("fi1.chiefdealer"), "OrderSubmitted", "OrderId=O8|", "DealtCurrency=USD|");
        // 1087600 USD at the order rate 1.0876 gives 1000000 EUR as the stored currency 1 amount.
        assertEquals(1000000, storedOrder("FI1", "O8_FI1").getFXDealLeg().getCurrency1Amount(), 1e-6);
        // Reads the raw stored JSON, since the strategy fields are checked on the document itself
        // rather than on the order object.
        JsonNode stored = JSON.readTree(Metaspaces.getInstance().get("TRADING", CDQPersistenceService.ORDER_SPACE, "FI1", "O8_FI1"));
        assertEquals("TWAP", stored.path("orderExecutionStrategyName").asText());
        assertEquals(5000, stored.path("twapSliceInterval").asLong());
    }

    @Test
    void orderCacheMissIsAnsweredFromTheSpaces() throws Exception {
        SingleLegOrder request = Metaspaces.getObjectMapper().readValue(order("O2").toString(), SingleLegOrder.class);
        CDQPersistenceService service = new CDQPersistenceService();
        // Persists the order straight into the spaces without any notification, so the expire
        // notification finds nothing cached and must load the order from the spaces, as the logged
        // cache miss shows.
        service.persist(service.createEvent(new SpacesOrderFacadeC().orderCreate(request, "test"), ApplicationEventCodes.EVENT_CD_ORDER_SUBMIT),
                "C2", false, "test");
        publishOrder(order("O2"), "EVENT_ESP_ORDER_EXPIRE");
        assertMessage(next("fi1.chiefdealer"), "OrderCancelled", "OrderId=O2|", "OrderStatus=Expired|");
        assertTrue(logged(Level.INFO, "Cache miss, key=FI1.O2"));
        assertEquals("Expired", storedOrder("FI1", "O2_FI1").getState());
    }

    @Test
    void partialFillIsRefused() throws Exception {
        publishOrder(order("O3"), "EVENT_ESP_ORDER_FILL");
        // Marker: its message, under one notifier thread, proves the fill was handled before the
        // log and the space are checked.
        publishOrder(order("O3S"), "EVENT_ESP_ORDER_SUBMIT");
        assertMessage(next("fi1.chiefdealer"), "OrderSubmitted", "OrderId=O3S|");
        assertTrue(logged(Level.ERROR, "Not Supported in Spaces"));
        assertNull(storedOrder("FI1", "O3_FI1"));
    }

    @Test
    void acceptThenVerifyWithBrokerMaker() throws Exception {
        publishOrder(order("O4"), "EVENT_ESP_ORDER_SUBMIT");
        assertMessage(next("fi1.chiefdealer"), "OrderSubmitted", "OrderId=O4|");
        ObjectNode trade = trade("T4", "O4", "FI1-PB1LE", "pb1.ops");
        publishTrade(trade, "EVENT_ESP_TRADE_ACCEPT");
        // the maker (a broker) gets its own order, reported to its panel users
        assertMessage(next("pb1.ops"), "OrderSubmitted", "OrderId=O4|", "ISOrderId=T4_PB1|", "Organization=PB1|", "User=pb1.ops|", "BuySell=Sell|");
        assertEquals("Created", storedOrder("PB1", "T4_PB1").getState());
        // The maker namespace PB1 gets its own deal, whose counterparty A is the legal entity
        // named in the trading party FI1-PB1LE.
        assertEquals("PB1LE", awaitDeal("PB1", "T4", "Created").getCounterpartyA().getShortName());
        awaitDeal("FI1", "T4", "Created");
        none("fi1.chiefdealer", "fi1.blotter");

        publishTrade(trade, "EVENT_ESP_TRADE_VERIFIED");
        // Currency2Amount is 1000000 × 1.08752 = 1087520.0, the trade rate rather than the order
        // rate 1.0876.
        String[] taker = {"TradeId=T4|", "OrderId=O4|", "Organization=FI1|", "CounterpartyA=FI1LE|", "CounterpartyB=PB1LE|", "TradeStatus=Verified|",
                "CurrencyPair=EUR/USD|", "BuySell=Buy|", "DealtCurrency=EUR|", "Currency1Amount=1000000.0|", "Currency2Amount=1087520.0|",
                "Rate=1.08752|", "MaskedLP=LP1"};
        // fi1.chiefdealer receives two verified messages and fi1.blotter one; fi1.trader receives
        // none.
        for (String user : new String[] {"fi1.chiefdealer", "fi1.chiefdealer", "fi1.blotter"}) {
            assertMessage(next(user), "TradeVerified", taker);
        }
        for (int i = 0; i < 2; i++) {
            assertMessage(next("pb1.ops"), "TradeVerified", "TradeId=T4|", "Organization=PB1|", "CounterpartyA=PB1LE|", "CounterpartyB=FI1LE|",
                    "CptyBTradeId=LP1-EXT-1001|", "BuySell=Sell|");
        }
        none("fi1.trader", "fi1.chiefdealer", "fi1.blotter", "pb1.ops");
        // The taker's verified deal keeps no counterparty B trade id, although the maker messages
        // above carry LP1-EXT-1001.
        assertNull(awaitDeal("FI1", "T4", "Verified").getCounterpartyBTradeId());
        awaitDeal("PB1", "T4", "Verified");
    }

    /** Slip: the maker side's rejection notice follows the maker organization's setting. */
    @Test
    void makerRejectionNoticeFollowsTheMakerSetting() throws Exception {
        // Set for FI1 and cleared in finally so later tests in the same JVM see the default; FI1
        // users then get no rejection while pb1.ops still gets two.
        System.setProperty("Idc.Client.ShowRejections.FI1", "false");
        try {
            // The order is published with an amend code and no message is awaited for it.
            publishOrder(order("O5"), "EVENT_ESP_ORDER_AMEND");
            ObjectNode trade = trade("T5", "O5", "FI1-PB1LE", "pb1.ops");
            publishTrade(trade, "EVENT_ESP_TRADE_ACCEPT");
            assertMessage(next("pb1.ops"), "OrderSubmitted", "OrderId=O5|");
            publishTrade(trade.put("rejectionReason", "Price changed"), "EVENT_ESP_TRADE_REJECTED");
            for (int i = 0; i < 2; i++) {
                assertMessage(next("pb1.ops"), "TradeRejected", "TradeId=T5|", "TradeStatus=Rejected|", "RejectReason=Price changed");
            }
            none("fi1.chiefdealer", "fi1.blotter", "pb1.ops");
            awaitDeal("FI1", "T5", "Rejected");
        } finally {
            System.clearProperty("Idc.Client.ShowRejections.FI1");
        }
    }

    /** Slip: a cancelled trade whose maker is no broker touches no maker deal, even with a maker order id. */
    @Test
    void cancelWithoutMakerDealLeavesTheMakerSideAlone() throws Exception {
        publishOrder(order("O6"), "EVENT_ESP_ORDER_AMEND");
        ObjectNode trade = trade("T6", "O6", "FI1-LP1LE", "lp1.trader");
        publishTrade(trade, "EVENT_ESP_TRADE_ACCEPT");
        // makerOrderId is added only to the cancel, after the accept was published without it.
        publishTrade(trade.put("makerOrderId", "M6"), "EVENT_ESP_TRADE_CANCEL");
        for (String user : new String[] {"fi1.chiefdealer", "fi1.chiefdealer", "fi1.blotter"}) {
            assertMessage(next(user), "TradeCancelled", "TradeId=T6|", "TradeStatus=Cancelled|", "CounterpartyB=LP1LE|");
        }
        // Marker submit: its message proves the cancel was fully handled before the log is
        // checked.
        publishOrder(order("O6S"), "EVENT_ESP_ORDER_SUBMIT");
        assertMessage(next("fi1.chiefdealer"), "OrderSubmitted", "OrderId=O6S|");
        assertTrue(logged(Level.INFO, "dealCancelled TransactionID:T6"));
        // Neither an error mentioning T6 nor the warning about nothing to persist may appear.
        assertTrue(!logged(Level.ERROR, "T6") && !logged(Level.WARN, "no chief dealer order or deal to persist for EVENT_CD_TRADE_CANCEL"));
    }

    /** Slip: the net deal of a trade with a broker maker carries no counterparty B trade id, as verified deals do. */
    @Test
    void netDealOfBrokerMakerHasNoCounterpartyBTradeId() throws Exception {
        publishOrder(order("O7"), "EVENT_ESP_ORDER_AMEND");
        publishTrade(trade("T7", "O7", "FI1-PB1LE", "pb1.ops"), "EVENT_ESP_TRADE_NET");
        assertMessage(next("fi1.chiefdealer"), "TradeVerified", "TradeId=T7|", "TradeStatus=Net|");
        for (int i = 0; i < 2; i++) {
            assertMessage(next("pb1.ops"), "TradeVerified", "TradeId=T7|", "CptyBTradeId=LP1-EXT-1001|");
        }
        // Drains the remaining taker messages so they cannot reach a later test sharing these
        // queues.
        next("fi1.chiefdealer");
        next("fi1.blotter");
        assertNull(awaitDeal("FI1", "T7", "Net").getCounterpartyBTradeId());
    }
}
