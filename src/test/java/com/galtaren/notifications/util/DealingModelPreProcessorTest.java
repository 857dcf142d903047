/*
 * Runs only the do-nothing handler and subscribes a test handler to every notification, collecting
 * what it receives in a queue. The tests then check that the received notifications were
 * pre-processed. A trade's complete object is expected to hold the very reference-data instances
 * from ReferenceDataCacheC and its resolved order. A notification sent straight through the
 * transport, with no serialization view, is still expected to carry its object. The DEBUG lines
 * logged through NotificationRegistrationStartup's logger are captured to show the do-nothing
 * handler saw the trade.
 */
package com.galtaren.notifications.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.notifications.NotificationRegistrationStartup;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.spaces.notification.Filter;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationManager;
import com.galtaren.user.User;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Notifications published on the topic reach the handlers pre-processed: the server runs the do-nothing handler
 * alone, and a handler of the test subscribes beside it.
 */
class DealingModelPreProcessorTest {
    /**
     * Every notification the test subscriber receives, in arrival order. It is shared by both
     * tests, and next drops the entries it skips.
     */
    private static final BlockingQueue<Notification> handled = new LinkedBlockingQueue<Notification>();
    /**
     * DEBUG messages from NotificationRegistrationStartup's logger.
     */
    private static final BlockingQueue<String> doNothingLog = new LinkedBlockingQueue<String>();

    @BeforeAll
    static void start() throws Exception {
        // Sets the ALL handler group to null so that only the handler chosen on the next line
        // runs.
        ServerHarness.set("Metaspaces", "Idc.Metaspaces.Notifications.HandlerGroup.ALL", null);
        ServerHarness.only("DoNothing");
        LogFactory.getLog(DealingModelPreProcessorTest.class);
        Logger.getLogger(NotificationRegistrationStartup.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.DEBUG) {
                    doNothingLog.add(event.getRenderedMessage());
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        ServerHarness.start();
        // Six wildcards match any notification. The subscription is made after start, so it sees
        // only what the tests publish.
        NotificationManager.getInstance().subscribe(new Filter("*", "*", "*", "*", "*", "*"), "test", handled::add);
    }

    private static Notification next(String objectId) throws InterruptedException {
        // Discards other notifications until one for objectId arrives. The 10-second limit applies
        // to each poll, not to the whole search.
        for (Notification n; (n = handled.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (objectId.equals(n.getObjectId())) {
                return n;
            }
        }
        throw new AssertionError("no notification of " + objectId);
    }

    @Test
    void tradeArrivesCompleteWithItsReferencesResolved() throws Exception {
        ServerHarness.publish(ServerHarness.sample("order.json"), SingleLegOrder.class, "ORDERREQUEST", "EVENT_ESP_ORDER_SUBMIT");
        // The order is published and received first, so the trade's order reference can be
        // resolved.
        next("O1001");
        ServerHarness.publish(ServerHarness.sample("trade.json"), SingleLegTrade.class, "TRADE", "EVENT_ESP_TRADE_VERIFIED");
        Notification n = next("T1001");

        SingleLegTrade trade = (SingleLegTrade) n.getCompleteObject();
        ReferenceDataCacheC refData = ReferenceDataCacheC.getInstance();
        assertEquals(1.08752, trade.getSpotRate());
        assertEquals("LP1", trade.getMatchEvent().getMatchEventPQ().getMatchedQuote().getOrgName());
        // assertSame checks identity: the trade must hold the cached instances, not equal copies.
        assertSame(refData.getEntity(LegalEntity.class, "FI1LE"), trade.getLegalEntity());
        assertSame(refData.getEntity(TradingParty.class, "FI1-LP1LE"), trade.getTradingParty());
        assertEquals("LP1", trade.getTradingParty().getLegalEntityOrganization().getShortName());
        SingleLegOrder order = trade.getOrderRequest();
        assertEquals("O1001", order.get_id());
        assertSame(refData.getEntity(User.class, "fi1.trader"), order.getUser());
        assertEquals(1000000, order.getOrderAmount());

        // Drains the log lines until one names T1001, waiting up to 10 seconds for each line. A
        // null ends the loop and fails the assertNotNull below.
        String line = doNothingLog.poll(10, TimeUnit.SECONDS);
        while (line != null && !line.contains("objectId=T1001")) {
            line = doNothingLog.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull(line, "the do-nothing handler logs the trade's notification at debug level");
        assertTrue(line.contains("event=EVENT_ESP_TRADE_VERIFIED") && line.contains("completeObject=SingleLegTrade[_id=T1001"), line);
    }

    @Test
    void notificationWithoutViewIsStillPreProcessed() throws Exception {
        ObjectNode doc = (ObjectNode) new ObjectMapper().readTree(ServerHarness.sample("order.json"));
        doc.put("_id", "O1002");
        // The header is built by hand and sent with the raw JSON, without a serialization view,
        // bypassing ServerHarness.publish.
        Notification header = new Notification();
        header.setMetaspace("TRADING");
        header.setNamespace("FI1");
        header.setSpace("ORDERREQUEST");
        header.setObjectId("O1002");
        header.setObjectVersion(1);
        header.setEvent(ApplicationEventCodes.EVENT_ESP_ORDER_SUBMIT.name());
        header.setAppEventCode(ApplicationEventCodes.EVENT_ESP_ORDER_SUBMIT.getCode());
        header.setDataObjectType(SingleLegOrder.class);
        NotificationManager.getInstance().getNotificationTransport().send(header, doc.toString());

        Notification n = next("O1002");
        // The view stays null, yet the complete object is still expected to be deserialized.
        assertEquals(null, n.getSerializationView());
        assertEquals("O1002", ((SingleLegOrder) n.getCompleteObject()).get_id());
    }
}
