/*
 * Runs the server with only the STP handler and checks the TRML messages it puts on the
 * Traiana.TRML.Out queue, together with the counterparty trades it stores in the TRADING
 * metaspace. Before start, the reference data file is edited so that FI2's trading party with LP1
 * carries a FIX download format. Start also submits the two orders that the sample trades
 * reference. Messages are read through next, which keys them by their TicketNum attribute, and
 * fields are pulled out with a regex in attr. failedSendIsWarned points a new notifier at a port
 * with no listener, and its @Order value makes it run after the tests that expect downloads.
 */
package com.galtaren.notifications.stp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.notifications.stp.traiana.TrainaSTPNotifier;
import com.galtaren.spaces.Metaspaces;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.TextMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Trades and counterparty trades published on the notification topic, downloaded as Traiana TRML messages on the
 * outbound queue (conf/TraianaAdaptor.properties), with only the STP handler subscribed.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class STPNotificationHandlerTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Only WARN messages of STPNotificationHandler's own logger are queued. A blocking queue lets
     * the test wait for one with a timeout.
     */
    private static final BlockingQueue<String> WARNINGS = new LinkedBlockingQueue<String>();
    private static ServerHarness.Listener trml;

    @BeforeAll
    static void start() throws Exception {
        // A UTC default zone keeps the trade and value dates written into the messages from
        // shifting with the host's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ServerHarness.only("STP");
        // FI2's trading party for LP1 names a format of its own, which the maker LP1's download must not take
        Path referenceData = Paths.get(System.getProperty("idc.config.dir"), "referencedata.json");
        // The file is rewritten in place and must change before start loads the reference data.
        // The replacement only takes effect if the file contains exactly this shortName text.
        Files.writeString(referenceData, Files.readString(referenceData).replace("\"shortName\": \"FI2-LP1LE\",",
                "\"shortName\": \"FI2-LP1LE\", \"stpDownloadFormat\": \"FIX\","));
        ServerHarness.start();
        trml = ServerHarness.listen("Traiana.TRML.Out", false);
        Logger.getLogger(STPNotificationHandler.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel().equals(Level.WARN)) {
                    WARNINGS.add(event.getRenderedMessage());
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        // These are the sample FI1 order and the FI2 order O2001, which the trades built by trade
        // and fi2Trade reference through orderRequestRef.
        ServerHarness.publish(ServerHarness.sample("order.json"), SingleLegOrder.class, "ORDERREQUEST", "EVENT_ESP_ORDER_SUBMIT");
        ObjectNode fi2Order = doc("order.json", "O2001").put("namespace", "FI2").put("organization", "FI2")
                .put("legalEntity", "FI2LE").put("user", "fi2.trader");
        ServerHarness.publish(fi2Order.toString(), SingleLegOrder.class, "ORDERREQUEST", "EVENT_ESP_ORDER_SUBMIT");
    }

    private static ObjectNode doc(String sample, String id) throws Exception {
        return ((ObjectNode) JSON.readTree(ServerHarness.sample(sample))).put("_id", id);
    }

    /** The sample trade (FI1 taker, LP1 maker, PB1 taker prime broker) under another id. */
    private static ObjectNode trade(String tid) throws Exception {
        return doc("trade.json", tid);
    }

    /** The trade of FI2 (Manual download mode) with LP1, without prime broker. */
    private static ObjectNode fi2Trade(String tid) throws Exception {
        // Nulling takerPrimeBrokerTradingParty leaves this trade without a prime broker, and the
        // order reference is moved to O2001 of FI2.
        ObjectNode trade = trade(tid).put("namespace", "FI2").put("legalEntity", "FI2LE").put("user", "fi2.trader")
                .put("tradingParty", "FI2-LP1LE").putNull("takerPrimeBrokerTradingParty");
        ((ObjectNode) trade.get("orderRequestRef")).put("uid", "O2001").put("namespace", "FI2");
        return trade;
    }

    private static void publish(ObjectNode trade, String code) throws Exception {
        ServerHarness.publish(trade.toString(), SingleLegTrade.class, "TRADE", code);
    }

    /** The next n TRML messages by ticket number. */
    private static Map<String, String> next(int n) throws Exception {
        // Each message is awaited for up to 15 seconds, and the assertion names which one failed
        // to arrive. Two messages with the same ticket would overwrite each other, so the map can
        // hold fewer than n entries.
        Map<String, String> byTicket = new HashMap<String, String>();
        for (int i = 0; i < n; i++) {
            TextMessage message = (TextMessage) trml.next(15000);
            assertNotNull(message, "TRML message " + (i + 1) + " of " + n);
            byTicket.put(attr(message.getText(), "TicketNum"), message.getText());
        }
        return byTicket;
    }

    private static String attr(String xml, String name) {
        // Returns the value of the first name="value" pair, or null when there is none. The name
        // is quoted literally, so "<DealtRateNear Value" picks that element's Value attribute, not
        // any other Value. For example, attr on TicketNum="T1FI1_PB" gives T1FI1_PB. An attribute
        // present but empty gives "".
        Matcher m = Pattern.compile(Pattern.quote(name) + "=\"([^\"]*)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static CounterpartyTrade cptyTrade(String namespace, String id) {
        // Counterparty trades are read from the CPTYTRD space under their organization's
        // namespace, with ids such as T1-B.
        return Metaspaces.getInstance().read("TRADING", "CPTYTRD", namespace, id, CounterpartyTrade.class);
    }

    private static void await(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // Checks the condition before the deadline, so an already true condition returns at once.
        // Otherwise it polls every 50 ms and fails with the given message after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, what);
        }
    }

    @Test
    void verifiedTradeDownloadsToTakerMakerAndPrimeBroker() throws Exception {
        ObjectNode trade = trade("T1");
        ((ObjectNode) trade.get("tradeLegs").get(0)).put("spotRate", 1.0875).put("forwardPoints", 0.0000125);
        publish(trade, "EVENT_ESP_TRADE_VERIFIED");
        // Three messages are expected, one each for taker, maker and prime broker. Their tickets
        // are the trade id, the organization and "_PB", for example T1FI1_PB.
        Map<String, String> sent = next(3);
        for (String org : new String[] {"FI1", "LP1", "PB1"}) {
            String xml = sent.get("T1" + org + "_PB");
            assertNotNull(xml, org + " in " + sent.keySet());
            assertEquals("SELL", attr(xml, "Direction"));
            assertEquals("1000000.00", attr(xml, "TradedAmtNear"));
            assertEquals("EUR", attr(xml, "TradedCcy"));
            assertEquals("USD", attr(xml, "CounterCcy"));
            assertEquals("EUR-USD", attr(xml, "QuoteTerms"));
            assertEquals("1.08750", attr(xml, "<DealtRateNear Value"));
            assertEquals("0.000013", attr(xml, "FwdPoints"));
            assertEquals("2024-03-18", attr(xml, "<ValueDateNear Value"));
            assertEquals("2024-03-14", attr(xml, "<TradeDate Value"));
            assertEquals("fi1.trader", attr(xml, "<BlockTrade Notes"));
            assertEquals("Galtaren ECN", attr(xml, "<ECN Value"));
        }
        String fi1 = sent.get("T1FI1_PB");
        assertEquals("LP1@FI1_EB", attr(fi1, "<TradeReporter TicketNum=\"T1FI1_PB\" Value"));
        assertEquals("FI1SC_CUST", attr(fi1, "<Counterparty Value"));
        assertEquals("PB1@FI1_PB", attr(fi1, "<PrimeBroker Value"));
        assertEquals("", attr(fi1, "ReportingParty"));
        String lp1 = sent.get("T1LP1_PB");
        assertEquals("LP1SC_EB", attr(lp1, "<TradeReporter TicketNum=\"T1LP1_PB\" Value"));
        assertEquals("FI1@LP1_CUST", attr(lp1, "<Counterparty Value"));
        assertEquals("LP1SC_PB", attr(lp1, "<PrimeBroker Value"));
        assertEquals("FI1-REF-1001-LP1-REF-1001", attr(lp1, "ReportingParty"));
        String pb1 = sent.get("T1PB1_PB");
        assertEquals("LP1@PB1_EB", attr(pb1, "<TradeReporter TicketNum=\"T1PB1_PB\" Value"));
        assertEquals("FI1@PB1_CUST", attr(pb1, "<Counterparty Value"));
        assertEquals("PB1SC_PB", attr(pb1, "<PrimeBroker Value"));

        // Besides the downloads, the handler is expected to store a maker-view counterparty trade
        // for LP1 and a taker-view one for PB1.
        CounterpartyTrade b = cptyTrade("LP1", "T1-B");
        assertEquals(CounterpartyTrade.View.MAKER, b.getView());
        assertEquals("LP1-FI1LE", b.getTradingParty().getShortName());
        assertEquals("T1", b.getTradeRef().getUid());
        CounterpartyTrade c = cptyTrade("PB1", "T1-C");
        assertEquals(CounterpartyTrade.View.TAKER, c.getView());
        assertEquals("PB1LE", c.getLegalEntity().getShortName());
        // A null within 500 ms shows that no fourth message was sent.
        assertNull(trml.next(500));
    }

    @Test
    void counterpartyTradeSTPEventDownloadsToItsOrganizationOnly() throws Exception {
        publish(trade("T2"), "EVENT_ESP_TRADE_VERIFIED");
        next(3);
        // get returns the stored text of LP1's counterparty trade, which is republished as-is
        // under the STP event.
        String maker = Metaspaces.getInstance().get("TRADING", "CPTYTRD", "LP1", "T2-B");
        ServerHarness.publish(maker, CounterpartyTrade.class, "CPTYTRD", "EVENT_ESP_TRADE_STP");
        assertEquals("[T2LP1_PB]", next(1).keySet().toString());
        assertNull(trml.next(1000));
    }

    @Test
    void cancelUpdatesCounterpartyTradesAndDownloadsNothing() throws Exception {
        publish(trade("T3"), "EVENT_ESP_TRADE_VERIFIED");
        next(3);
        // The cancel carries versionId 2 and status C. Each of the three counterparty trades is
        // awaited until it shows both.
        ObjectNode cancelled = trade("T3").put("status", "C").put("versionId", 2);
        ((ObjectNode) cancelled.get("state")).put("name", "TSCANCELLED");
        publish(cancelled, "EVENT_ESP_TRADE_CANCEL");
        String[][] cptyTrades = {{"FI1", "T3-A"}, {"LP1", "T3-B"}, {"PB1", "T3-C"}};
        for (String[] id : cptyTrades) {
            // id is a new variable on each pass of the loop, so the lambda can capture it.
            await(id[1] + " cancelled", () -> cptyTrade(id[0], id[1]).getStatus() == 'C');
            assertEquals(2, cptyTrade(id[0], id[1]).getVersionId());
        }
        assertNull(trml.next(1000));
    }

    @Test
    void manualModeDownloadsNothing() throws Exception {
        publish(fi2Trade("T4"), "EVENT_ESP_TRADE_VERIFIED");
        // the taker FI2 (Manual) comes before the maker LP1 (Automatic, in its own format)
        assertEquals("[T4LP1_PB]", next(1).keySet().toString());
        // Only the maker's message comes. The taker's download mode produces none for FI2.
        assertNull(trml.next(1000));
    }

    @Test
    void nettingRequiredDownloadsNothing() throws Exception {
        // With netting required no message is expected. Waiting for T5-C first proves the trade
        // was handled before the queue is checked.
        ObjectNode trade = trade("T5");
        ((ObjectNode) trade.get("matchEvent")).put("nettingRequired", true);
        publish(trade, "EVENT_ESP_TRADE_VERIFIED");
        await("T5-C created", () -> cptyTrade("PB1", "T5-C") != null);
        assertNull(trml.next(1000));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void failedSendIsWarned() throws Exception {
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there. The property is set only while setupNotifier runs and is cleared in finally.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("OUT.IDC.Broker.Port", String.valueOf(closed.getLocalPort()));
        }
        try {
            new STPNotificationHandler().setupNotifier(STPNotificationHandler.STP_FORMATS.TRAINA, new TrainaSTPNotifier());
        } finally {
            System.clearProperty("OUT.IDC.Broker.Port");
        }
        // Only LP1 downloads for an FI2 trade, so the warning is expected to name LP1 and T6. If
        // no warning arrives within 20 seconds, poll returns null and the assert fails.
        publish(fi2Trade("T6"), "EVENT_ESP_TRADE_VERIFIED");
        assertEquals("STP download is not successful for org LP1 and trade T6", WARNINGS.poll(20, TimeUnit.SECONDS));
    }
}
