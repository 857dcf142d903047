/*
 * Keeps a single registry of named caches and reports their sizes as one line of text. The holder
 * class creates the instance on the first getInstance call, and the JVM's class initialization
 * makes that creation thread-safe.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.cache.ExpirableCache;

import java.util.HashMap;
import java.util.Map;

/*
 * CDQExpirableCacheMonitor provides the "record count" of the CDQ Notification cache for monitoring.
 *
 */
public class CDQExpirableCacheMonitor {
	
    private boolean cacheDisabled = false;
	private Map<String, ExpirableCache> cacheMap = new HashMap<String, ExpirableCache>();
	
	private CDQExpirableCacheMonitor() { }
	
	private static class CDQExpirableCacheMonitorHolder {		
		private static final CDQExpirableCacheMonitor INSTANCE = new CDQExpirableCacheMonitor();
	}

	public static CDQExpirableCacheMonitor getInstance() {
		return CDQExpirableCacheMonitorHolder.INSTANCE;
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
	
	public String recordCount() {
		
		if (cacheDisabled) {
			// The disabled flag takes precedence over any registered caches, whose sizes are then
			// not read.
			return " 0 (caching disabled)";
		}
		
		if (cacheMap.size() == 0) {
			return " None";
		}
		
		StringBuilder sb = new StringBuilder();
		// Entries follow HashMap order, which is unspecified. For example, caches "deals" of size
		// 3 and "orders" of size 5 give " deals = 3 orders = 5" in either order.
		for (Map.Entry<String, ExpirableCache> c : cacheMap.entrySet()) {	
			sb.append(" ").append(c.getKey()).append(" = ").append(c.getValue().size());
		}
		
		return sb.toString();
	}
}
