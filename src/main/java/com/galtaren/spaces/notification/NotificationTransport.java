/*
 * Moves notifications between processes over a JMS topic on an ActiveMQ broker. send flattens a
 * header into string message properties and passes the JSON body to JMSMessageSender. The receiver
 * is started once by setUpReceiver. It reads the properties back into a new Notification and
 * stores a non-empty text body in Metaspaces under the header's metaspace, space, namespace and
 * id. Only then does it hand the Notification to NotificationManager.notify, so a handler reading
 * the document finds this body or a newer version already held.
 */
package com.galtaren.spaces.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.JMSMessageSender;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.config.MetaspacesConfigMBean;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;
import com.galtaren.spaces.serialize.SerializationView;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Notifications as JMS text messages on the notification topic of the broker (both from the
 * Metaspaces settings): the string properties hold the header, the body the document JSON. The
 * receiver stores the body in {@link Metaspaces}, builds the {@link Notification} and passes it to
 * the {@link NotificationManager}.
 */
public class NotificationTransport {
    /**
     * Each name is the property key for both sending and reading back, so sending and receiving
     * processes must agree on it.
     */
    public static final String METASPACE = "metaspace";
    public static final String NAMESPACE = "namespace";
    public static final String SPACE = "space";
    public static final String OBJECT_ID = "objectId";
    public static final String OBJECT_VERSION = "objectVersion";
    public static final String EVENT = "event";
    public static final String APP_EVENT_CODE = "appEventCode";
    public static final String DATA_OBJECT_TYPE = "dataObjectType";
    public static final String SERIALIZATION_VIEW = "serializationView";
    public static final String CORRELATION_ID = "correlationId";
    public static final String SERVER_NAME = "serverName";
    public static final String VIRTUAL_SERVER_NAME = "virtualServerName";

    private static final Log log = LogFactory.getLog(NotificationTransport.class);

    private final NotificationManager manager;
    /**
     * Guarded by the instance lock in setUpReceiver; a non-null value marks the receiver as
     * started.
     */
    private Connection receiverConnection;

    NotificationTransport(NotificationManager manager) {
        this.manager = manager;
    }

    /**
     * Starts receiving from the notification topic; a second call does nothing.
     */
    public synchronized void setUpReceiver() throws JMSException {
        if (receiverConnection != null) {
            return;
        }
        MetaspacesConfigMBean config = MetaspacesConfigMBeanImpl.getInstance();
        Connection connection = new ActiveMQConnectionFactory(config.getBrokerUrl()).createConnection();
        try {
            // Connection failures after start are only logged here.
            connection.setExceptionListener(e -> log.error("Notification receiver connection failed", e));
            // Non-transacted with auto-acknowledge: a message is acknowledged once onMessage
            // returns normally, which it always does because it catches every Exception.
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(session.createTopic(config.getNotificationTopic()));
            // Delivery begins only at start, after the listener is in place.
            consumer.setMessageListener(this::onMessage);
            connection.start();
        } catch (JMSException e) {
            // The half-built connection is closed and receiverConnection stays null, so a later
            // call tries again from scratch.
            connection.close();
            throw e;
        }
        // Set only after start succeeded.
        receiverConnection = connection;
        log.info("Receiving notifications from topic " + config.getNotificationTopic() + " at " + config.getBrokerUrl());
    }

    /**
     * Publishes a notification: the header as string properties, json as the body.
     */
    public void send(Notification header, String json) {
        Map<String, String> props = new LinkedHashMap<String, String>();
        props.put(METASPACE, header.getMetaspace());
        props.put(NAMESPACE, header.getNamespace());
        props.put(SPACE, header.getSpace());
        props.put(OBJECT_ID, header.getObjectId());
        // Numbers go out as decimal text; toNotification trims and parses them back.
        props.put(OBJECT_VERSION, String.valueOf(header.getObjectVersion()));
        props.put(EVENT, header.getEvent());
        props.put(APP_EVENT_CODE, String.valueOf(header.getAppEventCode()));
        // Classes travel by name and the receiver loads them with Class.forName, so they must be
        // loadable in the receiving process.
        props.put(DATA_OBJECT_TYPE, header.getDataObjectType() == null ? null : header.getDataObjectType().getName());
        props.put(SERIALIZATION_VIEW, header.getSerializationView() == null ? null : header.getSerializationView().getName());
        props.put(CORRELATION_ID, header.getCorrelationId());
        props.put(SERVER_NAME, header.getServerName());
        props.put(VIRTUAL_SERVER_NAME, header.getVirtualServerName());
        JMSMessageSender.send(null, MetaspacesConfigMBeanImpl.getInstance().getNotificationTopic(), true, json, props);
    }

    private void onMessage(Message message) {
        try {
            Notification n = toNotification(message);
            // A non-text message gives a null body: nothing is stored, but the notification is
            // still passed on.
            String body = message instanceof TextMessage ? ((TextMessage) message).getText() : null;
            // An empty body also skips the store, so a header-only message notifies handlers
            // without touching Metaspaces.
            if (body != null && !body.isEmpty()) {
                Metaspaces.getInstance().put(n.getMetaspace(), n.getSpace(), n.getNamespace(), n.getObjectId(), n.getObjectVersion(), body);
            }
            if (log.isDebugEnabled()) {
                log.debug("Received " + n);
            }
            // Handlers run on this listener thread when no notifier pool exists; otherwise the
            // notification is queued.
            manager.notify(n);
        } catch (Exception e) {
            log.error("Dropped a notification that cannot be read", e);
        }
    }

    private static Notification toNotification(Message m) throws JMSException, ClassNotFoundException {
        Notification n = new Notification();
        n.setMetaspace(property(m, METASPACE));
        n.setNamespace(property(m, NAMESPACE));
        n.setSpace(property(m, SPACE));
        n.setObjectId(property(m, OBJECT_ID));
        String version = property(m, OBJECT_VERSION);
        // An absent version reads as 0 and " 12 " parses to 12. "abc" throws
        // NumberFormatException, which drops the message.
        n.setObjectVersion(version == null ? 0 : Long.parseLong(version.trim()));
        n.setEvent(property(m, EVENT));
        String code = property(m, APP_EVENT_CODE);
        n.setAppEventCode(code == null ? 0 : Integer.parseInt(code.trim()));
        String type = property(m, DATA_OBJECT_TYPE);
        if (type != null) {
            // ClassNotFoundException from here drops the message.
            n.setDataObjectType(Class.forName(type));
        }
        String view = property(m, SERIALIZATION_VIEW);
        if (view != null) {
            n.setSerializationView(Class.forName(view).asSubclass(SerializationView.class));
        }
        n.setCorrelationId(property(m, CORRELATION_ID));
        n.setServerName(property(m, SERVER_NAME));
        n.setVirtualServerName(property(m, VIRTUAL_SERVER_NAME));
        return n;
    }

    private static String property(Message m, String name) throws JMSException {
        // Any property type is accepted and turned to text, so a Long 12 set by another sender
        // reads as "12".
        Object value = m.getObjectProperty(name);
        return value == null ? null : value.toString();
    }
}
