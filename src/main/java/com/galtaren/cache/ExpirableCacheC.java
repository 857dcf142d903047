package com.galtaren.cache;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Cache of entries kept in a list of containers. Every rotation interval a daemon timer puts a new
 * empty container first and drops the oldest one beyond numOfContainers, so an entry lives between
 * (numOfContainers - 1) and numOfContainers intervals after its last add (or lookup, when
 * moveToFirstContainerOnLookup is set, which moves a found entry to the first container).
 */
public class ExpirableCacheC implements ExpirableCache {
    /**
     * One daemon thread runs the rotations of every cache in turn, so a slow rotation delays the
     * others, and it does not keep the JVM alive.
     */
    private static final Timer ROTATION_TIMER = new Timer("ExpirableCache-rotation", true);

    protected Log log = LogFactory.getLog(getClass());

    private final int numOfContainers;
    private final boolean moveToFirstContainerOnLookup;
    private final LinkedList<Map<Object, Object>> containers = new LinkedList<Map<Object, Object>>();

    /**
     * E.g. 3 containers and 1000 ms: an entry added just after a rotation is gone about 3000 ms
     * later, and one added just before a rotation after about 2000 ms.
     */
    public ExpirableCacheC(int numOfContainers, int rotationIntervalInMilliSeconds, boolean moveToFirstContainerOnLookup) {
        // Values below 1 become 1, so getFirst() always finds a container; with 1, every rotation
        // empties the whole cache.
        this.numOfContainers = Math.max(1, numOfContainers);
        this.moveToFirstContainerOnLookup = moveToFirstContainerOnLookup;
        containers.addFirst(new HashMap<Object, Object>());
        // A zero or negative interval schedules nothing, and entries then never expire.
        if (rotationIntervalInMilliSeconds > 0) {
            ROTATION_TIMER.schedule(new TimerTask() {
                public void run() {
                    rotate();
                }
            }, rotationIntervalInMilliSeconds, rotationIntervalInMilliSeconds);
        }
    }

    private synchronized void rotate() {
        containers.addFirst(new HashMap<Object, Object>());
        // The loop drops every container beyond the limit, taking the oldest from the end of the
        // list.
        while (containers.size() > numOfContainers) {
            containers.removeLast();
        }
    }

    public synchronized void add(Object key, Object value) {
        // The key is cleared from every container before it is stored, so each key has one copy,
        // size() counts it once, and the add restarts its lifetime.
        for (Map<Object, Object> container : containers) {
            container.remove(key);
        }
        containers.getFirst().put(key, value);
    }

    /**
     * @return the entry, or null when absent or expired
     */
    public synchronized Object get(Object key) {
        boolean first = true;
        for (Map<Object, Object> container : containers) {
            // containsKey is used rather than a null check, so a key stored with a null value
            // still counts as found and can be moved.
            if (container.containsKey(key)) {
                Object value = container.get(key);
                // A hit in an older container moves to the first one and restarts its lifetime; a
                // hit in the first container stays where it is.
                if (!first && moveToFirstContainerOnLookup) {
                    container.remove(key);
                    containers.getFirst().put(key, value);
                }
                return value;
            }
            first = false;
        }
        return null;
    }

    public synchronized int size() {
        int size = 0;
        for (Map<Object, Object> container : containers) {
            size += container.size();
        }
        return size;
    }
}
