/*
 * Checks how the notification startup task picks handlers from the handler group and listener
 * properties. A one-time set-up removes the ALL group and the listener list from the copied
 * Metaspaces file. It also hooks a root log4j appender that keeps only events from the thread
 * running the start. Each case sets system properties, runs the start through ServerHarness,
 * clears them again, and asserts on the logged lines.
 */
package com.galtaren.notifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtaren.ServerHarness;
import com.galtaren.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Handler selection of the startup task. The copied Metaspaces settings name no handler group; each case sets
 * its settings as JVM system properties (which override the file) and reads what the start logs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NotificationRegistrationStartupTest {
    /**
     * Prefix of a group definition; the group name follows. For example, GROUP + "G1=GM DoNothing"
     * puts the GM and DoNothing handlers in G1.
     */
    private static final String GROUP = "Idc.Metaspaces.Notifications.HandlerGroup.";
    /**
     * Space-separated names of the groups the server listens on.
     */
    private static final String LISTEN = "Idc.Metaspaces.Notifications.Listener.HandlerGroups";
    /**
     * Log events of the current start, cleared at each start and filled only from the starter
     * thread.
     */
    private static final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
    /**
     * Thread whose events are kept, null between starts. It is volatile because the appender reads
     * it on whatever thread logs.
     */
    private static volatile Thread starter;

    @BeforeAll
    static void settings() throws Exception {
        ServerHarness.set("Metaspaces", GROUP + "ALL", null);
        ServerHarness.set("Metaspaces", LISTEN, null);
        LogFactory.getLog(NotificationRegistrationStartupTest.class);
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // Drops events logged by any other thread, so only the start's own lines are
                // asserted.
                if (Thread.currentThread() == starter) {
                    events.add(event);
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    /** Runs the startup task with the given key=value settings and returns what it logged. */
    private static List<String> start(String... settings) {
        events.clear();
        starter = Thread.currentThread();
        for (String s : settings) {
            // Splits at the first '='. For example, GROUP + "G3=STP MIS" sets the property
            // ...HandlerGroup.G3 to "STP MIS".
            System.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        }
        try {
            ServerHarness.start();
        } finally {
            // Reset even when the start throws, so no setting or thread capture leaks into the
            // next case.
            starter = null;
            for (String s : settings) {
                System.clearProperty(s.substring(0, s.indexOf('=')));
            }
        }
        // Each line is the level and then the rendered message, e.g. "ERROR Fail to configure
        // notification listener".
        return events.stream().map(e -> e.getLevel() + " " + e.getRenderedMessage()).collect(Collectors.toList());
    }

    private static List<String> subscribed(List<String> log) {
        // Keeps only subscription lines and strips the fixed prefix. For example, "INFO Subscribed
        // com.galtaren.notifications.gm.GMNotificationHandler in group G1 ..." becomes
        // "gm.GMNotificationHandler in group G1 ...".
        return log.stream().filter(l -> l.startsWith("INFO Subscribed "))
                .map(l -> l.substring("INFO Subscribed com.galtaren.notifications.".length())).collect(Collectors.toList());
    }

    /** Runs first: the receiver starts once per JVM, at the first start that subscribes a handler. */
    @Test
    @Order(1)
    void configuredGroupsOnly() {
        // G3 is defined but not listened on, so STP and MIS must not subscribe. G1 names GM before
        // DoNothing, yet DoNothing is expected after Credit.
        List<String> log = start(GROUP + "G1=GM DoNothing", GROUP + "G2=Credit", GROUP + "G3=STP MIS", LISTEN + "=G1 G2");
        assertEquals(Arrays.asList(
                "gm.GMNotificationHandler in group G1 with Filter[*, *, *, *, *, *]",
                "credit.CreditNotificationHandler in group G2 with Filter[CREDIT, *, CREDIT, *, *, *]",
                "NotificationRegistrationStartup$DoNothingNotificationHandler in group G1 with Filter[*, *, *, *, *, *]"),
                subscribed(log));
        assertTrue(log.contains("INFO Listening on notification handling groups 'G1 G2'"), log::toString);
        // Cases without @Order run after both ordered ones, so this is the JVM's first start. The
        // URL shows that the copied conf points at the in-process broker.
        assertTrue(log.contains("INFO Receiving notifications from topic Idc.Metaspaces.Notifications at " + ServerHarness.BROKER_URL), log::toString);
    }

    @Test
    @Order(2)
    void allHandlersWithoutEitherProperty() {
        // With no group or listener property, every handler subscribes in group null. MIS and
        // chief dealer persistence each appear twice, once per filter.
        List<String> log = start();
        assertEquals(Arrays.asList(
                "stp.STPNotificationHandler in group null with Filter[TRADING, *, *, *, *, *]",
                "tradeTicker.TradeTickerNotificationHandler in group null with Filter[TRADING, *, TRADE, *, *, *]",
                "mis.MISNotificationHandler in group null with Filter[TRADING, *, ORDERREQUEST, *, *, *]",
                "mis.MISNotificationHandler in group null with Filter[TRADING, *, TRADE, *, *, *]",
                "gm.GMNotificationHandler in group null with Filter[*, *, *, *, *, *]",
                "credit.CreditNotificationHandler in group null with Filter[CREDIT, *, CREDIT, *, *, *]",
                "chiefdealer.dealorder.CDQPersistenceNotificationHandler in group null with Filter[TRADING, *, ORDERREQUEST, *, *, *]",
                "chiefdealer.dealorder.CDQPersistenceNotificationHandler in group null with Filter[TRADING, *, TRADE, *, *, *]",
                "email.EmailNotificationHandler in group null with Filter[TRADING, *, TRADE, *, *, *]",
                "authtoken.AuthTokenNotificationHandler in group null with Filter[USERSESSION, *, AUTHTOKEN, *, *, *]",
                "NotificationRegistrationStartup$DoNothingNotificationHandler in group null with Filter[*, *, *, *, *, *]"),
                subscribed(log));
        // CANCEL and AMEND both map to the same functor class.
        assertTrue(log.contains("INFO Registered trade remote notification functor CANCEL -> com.galtaren.is.functor.TradeAmendNotificationFunctorC"), log::toString);
        assertTrue(log.contains("INFO Registered trade remote notification functor AMEND -> com.galtaren.is.functor.TradeAmendNotificationFunctorC"), log::toString);
    }

    @Test
    void undefinedGroupStartsNothing() {
        // One undefined name, NOPE, stops all subscriptions, including those of the defined group
        // G1.
        List<String> log = start(GROUP + "G1=GM", LISTEN + "=G1 NOPE");
        assertEquals(0, subscribed(log).size(), log::toString);
        assertTrue(log.contains("ERROR Notification server attempting to listen on undefined handler group NOPE"), log::toString);
        assertTrue(log.contains("ERROR Fail to configure notification listener"), log::toString);
    }

    @Test
    void loneListenerPropertyStartsNothing() {
        // A listener list without any group definition gives an error and no handlers.
        List<String> log = start(LISTEN + "=G1");
        assertEquals(0, subscribed(log).size(), log::toString);
        assertTrue(log.contains("ERROR No Idc.Metaspaces.Notifications.HandlerGroup.* properties defined to match desired handler groups 'G1'"), log::toString);
    }

    @Test
    void loneHandlerGroupPropertyStartsNothing() {
        // A group definition without a listener list gives the mirror error and no handlers.
        List<String> log = start(GROUP + "G1=GM");
        assertEquals(0, subscribed(log).size(), log::toString);
        assertTrue(log.contains("ERROR Idc.Metaspaces.Notifications.HandlerGroup.* properties are defined, expecting notification listener handler group(s)"), log::toString);
    }

    @Test
    void spacesDisabledRegistersNothing() {
        // With spaces disabled, the start logs its opening line and nothing else, checked by
        // equality of the whole list.
        List<String> log = start("Idc.Server.Spaces.Enabled=false");
        assertEquals(Arrays.asList("INFO Starting spaces notification startup"), log);
    }
}
