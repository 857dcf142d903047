package com.galtaren.spaces.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the subscriptions and hands each received notification, after the pre-processor, to every
 * handler whose filter matches (a handler subscribed more than once gets it once), in subscription
 * order. The notifier pool has one queue per thread and a notification goes to the queue chosen by
 * its object (metaspace, space, namespace, objectId), so notifications of one object are handled
 * in the order they arrive.
 */
public class NotificationManager {
    private static final Log log = LogFactory.getLog(NotificationManager.class);
    private static final NotificationManager INSTANCE = new NotificationManager();

    /**
     * Copy-on-write, so subscribe may run during delivery; a delivery sees the list as it was when
     * its loop began.
     */
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final NotificationTransport transport = new NotificationTransport(this);
    private volatile NotificationPreProcessor preProcessor;
    /**
     * Volatile because notify reads it without the lock that newNotifierThreadPool writes it
     * under. It is null until the pool exists.
     */
    private volatile ExecutorService[] notifiers;

    private static final class Subscription {
        final Filter filter;
        final NotificationHandler handler;

        Subscription(Filter filter, NotificationHandler handler) {
            this.filter = filter;
            this.handler = handler;
        }
    }

    private NotificationManager() {
    }

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    public void setNotificationPreProcessor(NotificationPreProcessor preProcessor) {
        this.preProcessor = preProcessor;
    }

    /**
     * @param group the handler group the subscription belongs to (may be null), for the log
     */
    public void subscribe(Filter filter, String group, NotificationHandler handler) {
        subscriptions.add(new Subscription(filter, handler));
        log.info("Subscribed " + handler.getClass().getName() + " in group " + group + " with " + filter);
    }

    /**
     * Creates the notifier threads (Idc.Metaspaces.Notifications.NotifierPoolSize); a second call
     * keeps the existing ones.
     */
    public synchronized void newNotifierThreadPool() {
        if (notifiers != null) {
            return;
        }
        int size = MetaspacesConfigMBeanImpl.getInstance().getNotifierPoolSize();
        ExecutorService[] pool = new ExecutorService[size];
        for (int i = 0; i < size; i++) {
            final String name = "notifier-" + i;
            // Each single-thread executor runs one task at a time, which keeps one object's
            // notifications in order.
            pool[i] = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, name);
                // Daemon threads do not keep the JVM alive, and notifications still queued at exit
                // are not handled.
                t.setDaemon(true);
                return t;
            });
        }
        notifiers = pool;
        log.info("Notifier thread pool of " + size + " started");
    }

    public NotificationTransport getNotificationTransport() {
        return transport;
    }

    /**
     * Queues the notification on its object's notifier thread, or handles it on the calling thread
     * when no pool was created.
     */
    void notify(final Notification notification) {
        ExecutorService[] pool = notifiers;
        if (pool == null) {
            deliver(notification);
            return;
        }
        String key = notification.getMetaspace() + '/' + notification.getSpace() + '/' + notification.getNamespace() + '/' + notification.getObjectId();
        // floorMod keeps the index non-negative for negative hash codes; for example, hash -7 over
        // 4 threads gives queue 1.
        pool[Math.floorMod(key.hashCode(), pool.length)].execute(() -> deliver(notification));
    }

    private void deliver(Notification notification) {
        // A set, so a handler subscribed under several matching filters runs once, in the order of
        // its first subscription.
        Set<NotificationHandler> matching = new LinkedHashSet<NotificationHandler>();
        for (Subscription s : subscriptions) {
            if (s.filter.matches(notification)) {
                matching.add(s.handler);
            }
        }
        // The pre-processor is skipped when no handler matches.
        if (matching.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No handler for " + notification);
            }
            return;
        }
        NotificationPreProcessor pre = preProcessor;
        if (pre != null) {
            // A failing pre-processor is only logged; the handlers still run, possibly without a
            // complete object.
            try {
                pre.preProcess(notification);
            } catch (RuntimeException e) {
                log.error("Pre-processing failed for " + notification, e);
            }
        }
        for (NotificationHandler handler : matching) {
            // One handler's runtime exception does not stop the others, but Errors still
            // propagate.
            try {
                handler.handle(notification);
            } catch (RuntimeException e) {
                log.error(handler.getClass().getName() + " failed on " + notification, e);
            }
        }
    }
}
