/*
 * Tests drive BaseConnector against an in-process, non-persistent ActiveMQ broker that is started
 * once for the class. Each parameterized test runs for both manager types. It goes through
 * connect(), which initializes from properties, checks which manager class was chosen, connects
 * and subscribes. Received messages gather in the Connector's queue, and next() waits for them.
 * The static broker field is shared: the reconnect test replaces it with a new broker on the same
 * port, so stopBroker and connections() act on whichever broker was started last.
 */
package com.galtaren.stpClient.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The STP MQ client library as a user drives it (a BaseConnector built from properties), through the Sonic and the
 * IBM manager, whose client stand-ins hand on to an in-process ActiveMQ broker.
 */
class BaseConnectorTest {
    private static BrokerService broker;
    private static int port;

    @BeforeAll
    static void startBroker() throws Exception {
        // Passing 0 lets the operating system pick a free port. The bound port is kept so that the
        // connection properties and any later broker restart use it.
        port = startBroker(0);
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }

    private static int startBroker(int onPort) throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // The port is read from the connector's server socket before start, so a requested port of
        // 0 yields the real bound port.
        int bound = broker.addConnector("tcp://localhost:" + onPort).getServer().getSocketAddress().getPort();
        broker.start();
        return bound;
    }

    /**
     * Keeps what its handler receives (unacknowledged) and signals when an error has been handled.
     */
    static class Connector extends BaseConnector {
        final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        /**
         * With a count of one, await returns after the first handled error, and later errors
         * change nothing.
         */
        final CountDownLatch errorHandled = new CountDownLatch(1);

        @Override
        public void handleMessage(Message m) {
            received.add(m);
        }

        @Override
        public void handleErrorMessage(JMSException e) {
            super.handleErrorMessage(e);
            errorHandled.countDown();
        }

        Message next(String expectedText) throws Exception {
            // If nothing arrives within 10 seconds, m is null and the assertion fails, comparing
            // the expected text with null.
            Message m = received.poll(10, TimeUnit.SECONDS);
            assertEquals(expectedText, m == null ? null : ((TextMessage) m).getText());
            return m;
        }
    }

    /**
     * Initializes from properties, connects and subscribes to the queue; the queue name is also the user name, which
     * gives each connection its own client id.
     */
    private static Connector connect(String type, String queue) {
        Properties props = new Properties();
        props.setProperty("IDC.Broker.Type", type);
        props.setProperty("IDC.Broker.Name", "localhost");
        props.setProperty("IDC.Broker.Port", String.valueOf(port));
        props.setProperty("IDC.Broker.QueueName", queue);
        props.setProperty("IDC.Broker.User.Name", queue);
        Connector c = new Connector();
        assertTrue(c.initialize(props));
        // The simple name is upper-cased and matched as a prefix, so "SONIC" accepts a class named
        // SonicMQManager.
        assertTrue(c.getMQManager().getClass().getSimpleName().toUpperCase().startsWith(type));
        assertTrue(c.connect());
        assertTrue(c.getMQManager().subscribe(queue, false));
        return c;
    }

    @ParameterizedTest
    @ValueSource(strings = {"SONIC", "IBM"})
    void sendsReceivesClosesAndDisconnects(String type) throws Exception {
        String queue = "STP." + type + ".send";
        Connector c = connect(type, queue);
        IMQManager mq = c.getMQManager();
        assertTrue(mq.sendMessage(queue, false, "trade 1"));
        Message m = c.next("trade 1");
        // Destination and reply-to both equal the queue, so sendMessage sets the reply-to to the
        // queue it sends to.
        assertEquals(queue, ((Queue) m.getJMSDestination()).getQueueName());
        assertEquals(queue, ((Queue) m.getJMSReplyTo()).getQueueName());

        // Closing names that were never opened reports false, and a second close of the same
        // receiver also reports false.
        assertFalse(mq.closeSender("STP.never", false));
        assertFalse(mq.closeReceiver("STP.never", false));
        assertTrue(mq.closeSender(queue, false));
        assertTrue(mq.closeReceiver(queue, false));
        assertFalse(mq.closeReceiver(queue, false));
        assertTrue(c.disconnect());
        assertFalse(c.isConnected());
    }

    @ParameterizedTest
    @ValueSource(strings = {"SONIC", "IBM"})
    void recoverReceiverRedeliversUnacknowledged(String type) throws Exception {
        String queue = "STP." + type + ".recover";
        Connector c = connect(type, queue);
        IMQManager mq = c.getMQManager();
        assertFalse(mq.recoverReceiver("STP.never", false));
        mq.sendMessage(queue, false, "trade 2");
        // The handler only stores messages and never acknowledges them, so recovery redelivers the
        // same text with the redelivered flag set.
        assertFalse(c.next("trade 2").getJMSRedelivered());
        assertTrue(mq.recoverReceiver(queue, false));
        assertTrue(c.next("trade 2").getJMSRedelivered());
        c.disconnect();
    }

    /**
     * Slips: a topic is refused, the disconnect after it closes the connection, and a send before connecting reports
     * false.
     */
    @ParameterizedTest
    @ValueSource(strings = {"SONIC", "IBM"})
    void topicAndUnconnectedSendAreRefused(String type) throws Exception {
        int before = connections();
        Connector c = connect(type, "STP." + type + ".refused");
        assertFalse(c.getMQManager().subscribe("STP.topic", true));
        c.disconnect();
        // The broker drops closed connections asynchronously, so the count is polled every 50 ms
        // for up to 10 seconds before it is compared.
        for (long end = System.currentTimeMillis() + 10000; connections() > before && System.currentTimeMillis() < end; Thread.sleep(50)) {
        }
        assertEquals(before, connections());
        Connector unconnected = new Connector();
        // Reusing serverProperties from the first connector gives a manager that was initialized
        // but never connected, so its send reports false.
        assertTrue(unconnected.initialize(c.serverProperties));
        assertFalse(unconnected.getMQManager().sendTextMessage("trade 4", 4));
    }

    private static int connections() {
        // The broker has exactly one transport connector, added in startBroker.
        return broker.getTransportConnectors().get(0).getConnections().size();
    }

    @ParameterizedTest
    @ValueSource(strings = {"SONIC", "IBM"})
    void handleErrorMessageReconnectsAfterConnectionLoss(String type) throws Exception {
        String queue = "STP." + type + ".reconnect";
        Connector c = connect(type, queue);
        // disconnected, then initialized and connected again: it reconnects all the same
        c.disconnect();
        assertTrue(c.initialize(c.serverProperties));
        assertTrue(c.connect());
        broker.stop();
        broker.waitUntilStopped();
        // The same port is reused because the connector's configured address must still reach the
        // new broker.
        startBroker(port); // up well within the 5 s the connector waits before its one retry
        // The latch counts down only after super.handleErrorMessage returns, so the connection
        // state can be asserted as soon as it opens.
        assertTrue(c.errorHandled.await(30, TimeUnit.SECONDS));
        assertTrue(c.isConnected());
        IMQManager mq = c.getMQManager();
        assertTrue(mq.subscribe(queue, false));
        assertTrue(mq.sendMessage(queue, false, "trade 3"));
        c.next("trade 3");
        c.disconnect();
    }
}
