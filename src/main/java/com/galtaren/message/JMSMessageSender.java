package com.galtaren.message;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.JMSRuntimeException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * The one JMS sending helper: sends a text message with properties to a queue or topic of an
 * ActiveMQ broker. One connection is kept per broker URL; each send uses its own session.
 */
public class JMSMessageSender {
    private static final Log log = LogFactory.getLog(JMSMessageSender.class);
    /**
     * All threads sending to the same broker URL share one connection. Connections are only added
     * and removed under the class lock.
     */
    private static final Map<String, Connection> CONNECTIONS = new ConcurrentHashMap<String, Connection>();

    private JMSMessageSender() {
    }

    /**
     * @param brokerUrl broker URL, null for the broker of the Metaspaces settings
     * @param properties JMS properties; String, Boolean and Number values are set as they are,
     *            other values as their text, null values are left out
     * @throws JMSRuntimeException when the message cannot be sent
     */
    public static void send(String brokerUrl, String destination, boolean topic, String text, Map<String, ?> properties) {
        send(brokerUrl, destination, topic, text, properties, Message.DEFAULT_DELIVERY_MODE, Message.DEFAULT_TIME_TO_LIVE);
    }

    /**
     * As above, with the javax.jms.DeliveryMode and the time to live (milliseconds, 0 = unlimited) of the message.
     */
    public static void send(String brokerUrl, String destination, boolean topic, String text, Map<String, ?> properties,
            int deliveryMode, long timeToLive) {
        // A null URL is looked up again on every send, so a changed Metaspaces setting applies to
        // the next message.
        String url = brokerUrl != null ? brokerUrl : MetaspacesConfigMBeanImpl.getInstance().getBrokerUrl();
        try {
            // The session is not transacted, so each message goes out on send. The session belongs
            // to this call and is closed in the finally block, which also closes its producer;
            // only the connection outlives the call.
            Session session = getConnection(url).createSession(false, Session.AUTO_ACKNOWLEDGE);
            try {
                Destination dest = topic ? session.createTopic(destination) : session.createQueue(destination);
                TextMessage message = session.createTextMessage(text);
                if (properties != null) {
                    for (Map.Entry<String, ?> e : properties.entrySet()) {
                        Object value = e.getValue();
                        // These keep their own type as JMS properties, so message selectors can
                        // compare them as numbers or booleans.
                        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
                            message.setObjectProperty(e.getKey(), value);
                        } else if (value != null) {
                            message.setStringProperty(e.getKey(), value.toString());
                        }
                    }
                }
                MessageProducer producer = session.createProducer(dest);
                // Priority is always the default; only delivery mode and time to live vary per
                // call.
                producer.send(message, deliveryMode, Message.DEFAULT_PRIORITY, timeToLive);
                // Logs the properties but never the message text.
                if (log.isDebugEnabled()) {
                    log.debug("Sent to " + (topic ? "topic " : "queue ") + destination + " at " + url + ": " + properties);
                }
            } finally {
                session.close();
            }
        } catch (JMSException e) {
            // Any JMS failure, including one while building the message, drops the cached
            // connection, so the next send opens a new one.
            dropConnection(url);
            throw new JMSRuntimeException("Cannot send to " + destination + " at " + url + ": " + e.getMessage(), e.getErrorCode(), e);
        }
    }

    /**
     * Lookup, create, start and put all run under one lock, so two first sends to a new URL cannot
     * each open a connection. Nothing is cached unless start succeeds.
     */
    private static synchronized Connection getConnection(String url) throws JMSException {
        Connection connection = CONNECTIONS.get(url);
        if (connection == null) {
            connection = new ActiveMQConnectionFactory(url).createConnection();
            connection.start();
            CONNECTIONS.put(url, connection);
        }
        return connection;
    }

    /**
     * Shares the lock with getConnection. A failed close is only logged, since the caller is
     * already throwing for the failed send.
     */
    private static synchronized void dropConnection(String url) {
        Connection connection = CONNECTIONS.remove(url);
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException e) {
                log.warn("Closing connection to " + url + " failed", e);
            }
        }
    }
}
