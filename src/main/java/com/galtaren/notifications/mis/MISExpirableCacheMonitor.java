/*
 * Keeps one shared registry of named caches plus a disabled flag, and builds a one-line record
 * count summary from them. The handler sets the flag and registers its caches during its
 * initialization, and recordCount reads both.
 */
package com.galtaren.notifications.mis;

import com.galtaren.cache.ExpirableCache;

import java.util.HashMap;
import java.util.Map;

/**
 * MIS cache monitor singleton.
 * 
 */
public class MISExpirableCacheMonitor {

    private boolean cacheDisabled = false;
    /**
     * Not synchronized, and add does no duplicate check: registering a name a second time replaces
     * the cache stored under it.
     */
    private Map<String, ExpirableCache> cacheMap = new HashMap<String, ExpirableCache>();

    private MISExpirableCacheMonitor() {
    }

    /**
     * Thread-safe singleton.
     * 
     */
    private static class MISExpirableCacheMonitorHolder {
        /**
         * The holder class is initialized on the first getInstance call, so the instance is
         * created lazily and exactly once by JVM class initialization.
         */
        private static final MISExpirableCacheMonitor INSTANCE = new MISExpirableCacheMonitor();
    }

    public static MISExpirableCacheMonitor getInstance() {
        return MISExpirableCacheMonitorHolder.INSTANCE;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

    public void setCacheDisabled(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }

    public void add(String name, ExpirableCache expirableCache) {
        cacheMap.put(name, expirableCache);
    }

    /**
     * Returns " 0 (caching disabled)" when the flag is set and " None" when nothing is registered.
     * Otherwise it emits " name = size" for each cache in HashMap iteration order, for example "
     * RequestC = 3 FXSingleLegC = 7".
     */
    public String recordCount() {
        if (cacheDisabled) {
            return " 0 (caching disabled)";
        }
        if (cacheMap.size() == 0) {
            return " None";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ExpirableCache> c : cacheMap.entrySet()) {
            sb.append(" ").append(c.getKey()).append(" = ").append(c.getValue().size());
        }
        return sb.toString();
    }
}
