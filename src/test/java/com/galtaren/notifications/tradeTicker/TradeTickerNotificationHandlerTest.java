/*
 * Runs only the TradeTicker handler, sending ticks to a UDP socket the test binds on a free port.
 * Each tick is one datagram of pipe-separated fields, and the tests compare field 4, the trade id.
 * Start submits the sample order, and each test publishes verified trades under its own system
 * properties. Those properties are cleared after every test.
 */
package com.galtaren.notifications.tradeTicker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Verified trades published on the notification topic, ticked as UDP datagrams. One notifier thread, so a trade
 * that is not ticked is proven skipped by the tick of the trade published after it.
 */
class TradeTickerNotificationHandlerTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static DatagramSocket ticks;

    @BeforeAll
    static void start() throws Exception {
        // The socket is bound before start so its port can be put into the ticker's configuration.
        // The 10-second timeout makes nextTick throw SocketTimeoutException when no tick comes.
        ticks = new DatagramSocket(0);
        ticks.setSoTimeout(10000);
        ServerHarness.only("TradeTicker");
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.NotifierPoolSize", "1");
        ServerHarness.set("TradeTicker", "IDC.TradeTicker.Publish.Port", String.valueOf(ticks.getLocalPort()));
        ServerHarness.start();
        // The sample order is published so the sample trades have the order they reference.
        ServerHarness.publish(ServerHarness.sample("order.json"), SingleLegOrder.class, "ORDERREQUEST", "EVENT_ESP_ORDER_SUBMIT");
    }

    @AfterEach
    void defaults() {
        System.clearProperty("IDC.TradeTicker.Publish.TickType");
        System.clearProperty("IDC.TradeTicker.CurrencyPairs");
        System.clearProperty("IDC.TradeTicker.Publish.Enabled");
    }

    private static ObjectNode trade(String id) throws Exception {
        return ((ObjectNode) JSON.readTree(ServerHarness.sample("trade.json"))).put("_id", id);
    }

    private static void verify(ObjectNode trade) throws Exception {
        ServerHarness.publish(trade.toString(), SingleLegTrade.class, "TRADE", "EVENT_ESP_TRADE_VERIFIED");
    }

    private static String nextTick() throws Exception {
        // A 512-byte buffer holds one tick, and any longer datagram would be truncated.
        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        ticks.receive(packet);
        // Only the received length is decoded, not the whole buffer.
        return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
    }

    @Test
    void verifiedTradeInConfiguredPairSendsOneTick() throws Exception {
        verify(trade("T-TICK"));
        assertEquals("EUR/USD|1.08752|BUY|1710411300245|T-TICK", nextTick());
        // one datagram only: the next tick is the next trade's
        verify(trade("T-NEXT"));
        // Field 4 of a tick is the trade id, for example T-NEXT in "pair|rate|side|time|T-NEXT".
        assertEquals("T-NEXT", nextTick().split("\\|")[4]);
    }

    @Test
    void pairNotConfiguredSendsNothing() throws Exception {
        System.setProperty("IDC.TradeTicker.CurrencyPairs", "USD/JPY");
        verify(trade("T-EURUSD"));
        // Pair, dealt currency and rate basis are all changed so the trade is consistently
        // USD/JPY. with returns the existing matchEvent node so it can be changed in place.
        ObjectNode usdJpy = trade("T-USDJPY").put("currencyPair", "USD/JPY").put("dealtCurrency", "USD").put("fxRateBasis", "USD/JPY");
        usdJpy.with("matchEvent").put("fxRateBasis", "USD/JPY");
        verify(usdJpy);
        assertEquals("T-USDJPY", nextTick().split("\\|")[4]);
    }

    @Test
    void publishingOffSendsNothing() throws Exception {
        System.setProperty("IDC.TradeTicker.Publish.Enabled", "false");
        verify(trade("T-OFF"));
        // Success here means waiting out the timeout, so it is shortened to 3 seconds. It is
        // restored in finally so later tests keep 10 seconds.
        ticks.setSoTimeout(3000);
        try {
            nextTick();
            throw new AssertionError("a tick was sent with publishing off");
        } catch (SocketTimeoutException expected) {
            // nothing sent
        } finally {
            ticks.setSoTimeout(10000);
        }
    }

    @Test
    void marketTicksOnlyExternalProviderOrEcnMakers() throws Exception {
        System.setProperty("IDC.TradeTicker.Publish.TickType", "MARKET");
        // A prime broker maker is expected to be skipped under MARKET.
        verify(trade("T-PB-MAKER").put("tradingParty", "FI1-PB1LE"));
        // the trading party FI1-LP1LE belongs to FI1; its legal entity's organization LP1 is the external provider
        verify(trade("T-LP-MAKER"));
        assertEquals("T-LP-MAKER", nextTick().split("\\|")[4]);
    }

    @Test
    void customerSkipsCoveredTrades() throws Exception {
        System.setProperty("IDC.TradeTicker.Publish.TickType", "CUSTOMER");
        ObjectNode covered = trade("T-COVERED");
        // A trade with a coveredTrade is expected to be skipped under CUSTOMER. The next trade's
        // tick proves it was passed over.
        covered.putObject("coveredTrade").put("legalEntity", "LP1LE").putObject("tradeRef").put("uid", "T9999");
        verify(covered);
        verify(trade("T-CUSTOMER"));
        assertEquals("T-CUSTOMER", nextTick().split("\\|")[4]);
    }
}
