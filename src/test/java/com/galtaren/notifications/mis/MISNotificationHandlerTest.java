/*
 * Runs the server with only the MIS handler and checks what it writes to the in-memory H2 tables
 * MIS_REQUEST and MIS_FXSINGLELEG. Each test builds orders and trades from the sample JSON,
 * publishes them as notifications and then reads the database. Handling is asynchronous, so reads
 * go through awaitRow, which polls a query, or awaitLog, which scans the captured log lines, each
 * for up to 20 seconds. The server, the root-logger appender feeding LOG and the download listener
 * are set up once in start and shared by every test, so LOG keeps the lines of earlier tests too.
 */
package com.galtaren.notifications.mis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.persistence.PersistenceFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.TextMessage;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Orders and trades published on the notification topic, written by MIS to the (in-memory) database.
 */
class MISNotificationHandlerTest {
    /**
     * One shared Jackson mapper, used both to parse the samples and to build the extra JSON nodes
     * the tests attach.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Receives every root log event as "LEVEL message" plus the throwable when there is one. It is
     * a copy-on-write list because handler threads append while awaitLog iterates it on the test
     * thread. It is never cleared.
     */
    private static final List<String> LOG = new CopyOnWriteArrayList<String>();
    /**
     * Listener on the STP.Download destination, which the first test reads to see one download per
     * organization of a trade.
     */
    private static ServerHarness.Listener downloads;

    @BeforeAll
    static void start() throws Exception {
        // Enables the MIS handler alone, so rows and log lines come only from it.
        ServerHarness.only("MIS");
        // one cache container, emptied every second
        ServerHarness.set("Metaspaces", "MIS.Notifications.cacheNumOfContainers", "1");
        ServerHarness.set("Metaspaces", "MIS.Notifications.cacheRotationIntervalInMilliSeconds", "1000");
        // The cache settings must be in place before start, because the server is configured at
        // that point.
        ServerHarness.start();
        downloads = ServerHarness.listen("STP.Download", false);
        // the tables exist once the session has logged in
        PersistenceFactory.newSession();
        // The appender is attached to the root logger so that messages from any class reach LOG.
        // Events logged before this line, during start, are not captured.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // Appending the Throwable uses its toString, which begins with the class name.
                // That is how awaitLog can match a fragment such as "PersistenceException".
                LOG.add(event.getLevel() + " " + event.getRenderedMessage()
                        + (event.getThrowableInformation() == null ? "" : " " + event.getThrowableInformation().getThrowable()));
            }

            public void close() {
            }

            // No layout is needed because append formats each line itself.
            public boolean requiresLayout() {
                return false;
            }
        });
    }

    /**
     * Overriding _id lets one sample file yield many distinct orders or trades. An ObjectNode is
     * returned so callers can change fields before publishing.
     */
    private static ObjectNode doc(String sample, String id) throws Exception {
        return ((ObjectNode) JSON.readTree(ServerHarness.sample(sample))).put("_id", id);
    }

    /**
     * Publishes the JSON as a SingleLegOrder in the ORDERREQUEST space under the given event code,
     * such as EVENT_ESP_ORDER_SUBMIT.
     */
    private static void publishOrder(ObjectNode order, String code) throws Exception {
        ServerHarness.publish(order.toString(), SingleLegOrder.class, "ORDERREQUEST", code);
    }

    private static void publishTrade(ObjectNode trade, String code) throws Exception {
        ServerHarness.publish(trade.toString(), SingleLegTrade.class, "TRADE", code);
    }

    /** The first row of the query, or null. */
    private static Map<String, Object> row(String sql, Object... params) throws Exception {
        // Opens a fresh connection to the named in-memory database on every call. Parameters are
        // bound 1-based in argument order. Only the first result row is read, keyed by each
        // column's metadata name, which is the upper-case name the asserts use.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:mis", "sa", ""); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setObject(i + 1, params[i]);
            }
            ResultSet rs = s.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Map<String, Object> row = new HashMap<String, Object>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                row.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
            }
            return row;
        }
    }

    /**
     * Sleeps 100 ms after each empty result, in the loop's update step, and stops at the first row
     * or after 20 seconds. When no row appears it throws an AssertionError naming the SQL.
     */
    private static Map<String, Object> awaitRow(String sql, Object... params) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Map<String, Object> row = row(sql, params);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row for " + sql);
    }

    /** Waits for a log line that holds every fragment. */
    private static void awaitLog(String... fragments) throws Exception {
        // Each pass scans the whole of LOG. A pass succeeds only when a single line contains every
        // fragment, so fragments spread over different lines never match together.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (String line : LOG) {
                if (Arrays.stream(fragments).allMatch(line::contains)) {
                    return;
                }
            }
        }
        throw new AssertionError("not logged: " + Arrays.toString(fragments));
    }

    /**
     * Submits the order and returns its own request row. The QUOTED filter leaves out the quoted
     * request rows the trade handling also writes.
     */
    private static Map<String, Object> submit(ObjectNode order) throws Exception {
        publishOrder(order, "EVENT_ESP_ORDER_SUBMIT");
        return awaitRow("SELECT * FROM MIS_REQUEST WHERE ORDERID = ? AND REQUESTCLASSIFICATION <> 'QUOTED'", order.get("_id").asText());
    }

    @Test
    void orderAndVerifiedTradeAreWrittenAndDownloaded() throws Exception {
        Map<String, Object> order = submit(doc("order.json", "O1001"));
        assertEquals("FI1", order.get("ORGANIZATION"));
        assertEquals("LIMIT", order.get("REQUESTCLASSIFICATION"));
        assertEquals(3, order.get("TIMEINFORCE"));
        assertEquals("fi1.trader", order.get("USERNAME"));
        // REQUESTPRICES and WORKFLOWSTATEMAP hold JSON text, so they are checked by substring
        // rather than parsed.
        assertTrue(order.get("REQUESTPRICES").toString().contains("\"bidOfferMode\":0"));
        assertTrue(order.get("REQUESTPRICES").toString().contains("\"spotRate\":1.0876"));
        assertTrue(order.get("WORKFLOWSTATEMAP").toString().contains("RSINIT"));

        // ACCEPT creates the trade row in state TSNEW. VERIFIED is then expected to update it, so
        // the next query waits for VERSION = 2 rather than for any row, which would return the
        // earlier version.
        publishTrade(doc("trade.json", "T1001"), "EVENT_ESP_TRADE_ACCEPT");
        assertTrue(awaitRow("SELECT * FROM MIS_FXSINGLELEG WHERE TRANSACTIONID = ?", "T1001").get("WORKFLOWSTATEMAP").toString().contains("TSNEW"));
        publishTrade(doc("trade.json", "T1001"), "EVENT_ESP_TRADE_VERIFIED");
        Map<String, Object> trade = awaitRow("SELECT * FROM MIS_FXSINGLELEG WHERE TRANSACTIONID = ? AND VERSION = 2", "T1001");
        assertEquals("EUR/USD", trade.get("SYMBOL"));
        assertEquals("FI1LE", trade.get("COUNTERPARTYA"));
        assertEquals("LP1LE", trade.get("COUNTERPARTYB"));
        assertTrue(trade.get("WORKFLOWSTATEMAP").toString().contains("TSVERIFIED"));
        assertTrue(trade.get("FXLEG").toString().contains("\"currency1Amount\":1000000.0"));
        assertTrue(trade.get("FXLEG").toString().contains("\"spotRate\":1.08752"));
        // The trade row's REQUEST column points at a QUOTED request that carries the transaction
        // id and has the order's row as its parent.
        Map<String, Object> quoted = row("SELECT * FROM MIS_REQUEST WHERE ID = ?", trade.get("REQUEST"));
        assertEquals("QUOTED", quoted.get("REQUESTCLASSIFICATION"));
        assertEquals("T1001", quoted.get("TRANSACTIONID"));
        assertEquals(order.get("ID"), quoted.get("PARENTREQUEST"));

        // one download for each organization of the trade (all set to FinXML51v25)
        Set<String> organizations = new TreeSet<String>();
        // Reads downloads until three organizations are seen or next returns null after waiting 20
        // seconds. The listener is shared, so downloads of other trades are skipped by transaction
        // id. Each download's counterparty trade must belong to the organization it was sent to.
        for (TextMessage download; organizations.size() < 3 && (download = (TextMessage) downloads.next(20000)) != null; ) {
            JsonNode text = JSON.readTree(download.getText());
            if (text.path("trade").path("transactionID").asText().equals("T1001")) {
                assertEquals("VERIFY", text.path("event").asText());
                assertEquals(text.path("organization").asText(), text.path("counterpartyTrade").path("namespace").asText());
                organizations.add(text.path("organization").asText());
            }
        }
        // The TreeSet sorts the names, which makes the string comparison independent of arrival
        // order.
        assertEquals("[FI1, LP1, PB1]", organizations.toString());
    }

    @Test
    void coveredNetTradeIdIsStored() throws Exception {
        // The net trade id is set on the order. The trade reaches it through orderRequestRef and
        // also names a covered trade, and the row is expected to carry both values.
        submit(doc("order.json", "O1002").put("coveredNetTradeId", "NET-7"));
        ObjectNode trade = doc("trade.json", "T1002");
        trade.set("orderRequestRef", JSON.createObjectNode().put("uid", "O1002").put("namespace", "FI1").put("space", "ORDERREQUEST"));
        trade.set("coveredTrade", JSON.createObjectNode().set("tradeRef",
                JSON.createObjectNode().put("uid", "T0999").put("namespace", "FI1").put("space", "TRADE")));
        // CREATED_VERIFIED creates the trade row directly, with no ACCEPT before it.
        publishTrade(trade, "EVENT_ESP_TRADE_CREATED_VERIFIED");
        Map<String, Object> row = awaitRow("SELECT * FROM MIS_FXSINGLELEG WHERE TRANSACTIONID = ?", "T1002");
        assertEquals("NET-7", row.get("COVEREDTRADESNETTRADEID"));
        assertEquals("T0999", row.get("COVEREDTRADETXID"));
    }

    /** Slip: the cover rate takes the trade's own rate basis when the match event carries none. */
    @Test
    void verifiedTradeWithoutMatchEventRateBasisIsWritten() throws Exception {
        submit(doc("order.json", "O1005"));
        ObjectNode trade = doc("trade.json", "T1005");
        trade.set("orderRequestRef", JSON.createObjectNode().put("uid", "O1005").put("namespace", "FI1").put("space", "ORDERREQUEST"));
        ((ObjectNode) trade.get("matchEvent")).putNull("fxRateBasis");
        // The match event's fxRateBasis was set to JSON null above. A row with the symbol shows
        // the trade was still written.
        publishTrade(trade, "EVENT_ESP_TRADE_CREATED_VERIFIED");
        assertEquals("EUR/USD", awaitRow("SELECT * FROM MIS_FXSINGLELEG WHERE TRANSACTIONID = ?", "T1005").get("SYMBOL"));
    }

    @Test
    void updateAfterCacheMissIsReadBackAndKeepsLastState() throws Exception {
        ObjectNode order = doc("order.json", "O1003");
        submit(order);
        // the record leaves the MIS cache and the session cache
        for (long end = System.currentTimeMillis() + 5000; !MISExpirableCacheMonitor.getInstance().recordCount().contains("RequestC = 0")
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
        }
        // With both the MIS cache and the session identity maps empty, the FILLED update has to
        // load the request from the database. That load is the "Cache miss" line awaited below.
        PersistenceFactory.newSession().getIdentityMapAccessor().initializeAllIdentityMaps();
        // The update changes the state and the fill. The row is then expected to keep RSINIT as
        // lastState and the spotRate stored at submit, next to the new filledAmount.
        order.set("state", JSON.createObjectNode().put("name", "RSEXECUTED"));
        ((ObjectNode) order.get("requestLegs").get(0)).put("filledAmount", 1000000).put("averageRate", 1.0875);
        publishOrder(order, "EVENT_ESP_ORDER_FILLED");
        Map<String, Object> row = awaitRow("SELECT * FROM MIS_REQUEST WHERE ORDERID = ? AND VERSION = 2", "O1003");
        awaitLog("Cache miss, key=FI1.O1003");
        assertTrue(row.get("WORKFLOWSTATEMAP").toString().contains("\"state\":{\"name\":\"RSEXECUTED\"}"));
        assertTrue(row.get("WORKFLOWSTATEMAP").toString().contains("\"lastState\":{\"name\":\"RSINIT\"}"));
        assertTrue(row.get("REQUESTPRICES").toString().contains("\"filledAmount\":1000000.0"));
        assertTrue(row.get("REQUESTPRICES").toString().contains("\"spotRate\":1.0876"));
    }

    @Test
    void updateWithoutPriorRecordIsDropped() throws Exception {
        // The order was never submitted, so the CANCEL has no record to update. The test expects
        // two errors and no row.
        publishOrder(doc("order.json", "O1404"), "EVENT_ESP_ORDER_CANCEL");
        awaitLog("ERROR No prior record in database, orderId=O1404");
        // The trailing comma in "objectId=O1404," keeps longer ids that begin with O1404 from
        // matching.
        awaitLog("ERROR Notification[", "objectId=O1404,", "PersistenceException");
        assertNull(row("SELECT * FROM MIS_REQUEST WHERE ORDERID = ?", "O1404"));
    }

    @Test
    void failedOrderWritesNothing() throws Exception {
        // A FAILED order is expected to be discarded with a log line and no row.
        publishOrder(doc("order.json", "O1005"), "EVENT_ESP_ORDER_FAILED");
        awaitLog("Discarding failed singleLegOrder", "objectId=O1005,");
        assertNull(row("SELECT * FROM MIS_REQUEST WHERE ORDERID = ?", "O1005"));
    }

    @Test
    void versionConflictIsRetried() throws Exception {
        ObjectNode order = doc("order.json", "O1006");
        submit(order);
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:mis", "sa", "")) {
            // Raising VERSION behind the handler's back makes its next write conflict. The row is
            // expected at VERSION 3: 1 from submit, 1 from this bump and 1 from the retried
            // cancel.
            c.createStatement().executeUpdate("UPDATE MIS_REQUEST SET VERSION = VERSION + 1 WHERE ORDERID = 'O1006'");
        }
        publishOrder(order.put("cancelledBy", "fi1.trader"), "EVENT_ESP_ORDER_CANCEL");
        Map<String, Object> row = awaitRow("SELECT * FROM MIS_REQUEST WHERE ORDERID = ? AND VERSION = 3", "O1006");
        assertEquals("fi1.trader", row.get("CANCELLEDBY"));
        awaitLog("IdcOptimisticLockException occurred", "retry count=1", "objectId=O1006,");
    }
}
