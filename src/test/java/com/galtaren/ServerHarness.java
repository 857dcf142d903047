package com.galtaren;

import com.galtaren.notifications.NotificationRegistrationStartup;
import com.galtaren.spaces.notification.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

import standin.Publisher;

/**
 * Runs the server as its main does, one per test JVM (surefire forks a JVM per test class): a copy of conf/ in a
 * temporary folder with the changes a test asks for and every broker URL pointed at an in-process broker, the
 * startup task, the publisher stand-in, and listeners on the broker's destinations.
 */
public final class ServerHarness {
    /**
     * Free when found but not reserved; the broker binds it later, in the static block.
     */
    private static final int PORT = freePort();
    public static final String BROKER_URL = "tcp://localhost:" + PORT;
    private static final Properties TEST = new Properties();
    private static Path config;

    static {
        // test.properties must be on the test classpath. Without it the stream is null, load
        // throws, and the class fails to initialize.
        try (InputStream in = ServerHarness.class.getResourceAsStream("/test.properties")) {
            TEST.load(in);
            config = Files.createTempDirectory("conf");
            // conf/ is read from the working directory, so tests run from the project root. It
            // must hold plain files only, as readAllBytes throws on a folder.
            try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get("conf"))) {
                for (Path file : files) {
                    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                    // Every 61616 in the text, the default ActiveMQ port, becomes the free port,
                    // so tests never reach a broker on the default port.
                    Files.write(config.resolve(file.getFileName()), text.replace("61616", String.valueOf(PORT)).getBytes(StandardCharsets.UTF_8));
                }
            }
            // Keys look like settings:key, e.g. CAS:IDC.CAS.Server.Url, split at the first colon
            // into file and setting. A key with no colon throws.
            for (String key : TEST.stringPropertyNames()) {
                set(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1), TEST.getProperty(key));
            }
            // Set only after every file is written, so settings classes read the finished copy.
            System.setProperty("idc.config.dir", config.toString());
            BrokerService broker = new BrokerService();
            // Keeps the broker in memory and off JMX, so nothing is written to disk.
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.addConnector(BROKER_URL);
            broker.start();
        } catch (Exception e) {
            // Fails class initialization; every later use of the class then throws
            // NoClassDefFoundError.
            throw new IllegalStateException(e);
        }
    }

    private ServerHarness() {
    }

    /**
     * Changes one setting of the copied conf/ before the first settings class reads it; a null value removes it.
     */
    public static void set(String settings, String key, String value) throws IOException {
        // settings is the file's base name, e.g. Metaspaces for Metaspaces.properties. A missing
        // file is created.
        Path file = config.resolve(settings + ".properties");
        Properties props = new Properties();
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                props.load(in);
            }
        }
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            // store rewrites the whole file: the copy's comments and key order are lost, and a
            // timestamp comment line is added.
            props.store(out, null);
        }
    }

    /**
     * Has the server listen on one handler group that holds only the named handler (e.g. "STP").
     */
    public static void only(String handler) throws IOException {
        set("Metaspaces", "Idc.Metaspaces.Notifications.HandlerGroup.TEST", handler);
        set("Metaspaces", "Idc.Metaspaces.Notifications.Listener.HandlerGroups", "TEST");
    }

    /**
     * Runs the startup task as com.galtaren.system.runtime.Server does.
     */
    public static String start() {
        // A new task instance each call, given its class name and an empty table, as Server passes
        // them.
        return new NotificationRegistrationStartup().startup(NotificationRegistrationStartup.class.getName(), new Hashtable());
    }

    public static String sample(String name) throws IOException {
        // samples/ is read from the working directory.
        return new String(Files.readAllBytes(Paths.get("samples", name)), StandardCharsets.UTF_8);
    }

    public static Notification publish(String json, Class<?> type, String space, String appEventCode, String... header) throws Exception {
        return Publisher.publish(json, type, space, appEventCode, header);
    }

    public static Listener listen(String destination, boolean topic) throws Exception {
        return new Listener(destination, topic);
    }

    /**
     * Collects what arrives on one destination of the broker.
     */
    public static final class Listener {
        /**
         * Unbounded; messages wait here until next takes them.
         */
        private final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

        Listener(String destination, boolean topic) throws Exception {
            // Nothing here closes the connection or session; they last until the JVM exits.
            Connection connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumer = session.createConsumer(topic ? session.createTopic(destination) : session.createQueue(destination));
            // Messages arrive on the connection's own thread; the blocking queue hands them to the
            // test thread.
            consumer.setMessageListener(received::add);
            // Started only after the listener is set, so every delivered message is kept.
            connection.start();
        }

        /**
         * The next message, or null when none comes within the time.
         */
        public Message next(long millis) throws InterruptedException {
            // Waits at most millis. Null means nothing came in that time, not an error.
            return received.poll(millis, TimeUnit.MILLISECONDS);
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes on return, freeing the port for the broker.
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
