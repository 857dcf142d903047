/*
 * Holds property keys under one shared prefix, for example CACHE_DISABLED becomes
 * "CDQ.Notifications.cacheDisabled". Their names match the four constructor parameters of the deal
 * and order caches.
 */
package com.galtaren.notifications.chiefdealer.dealorder;

/*
 * Represents the properties used by this service.
 * 
 */
public class CDQNotificationConstants {

	public static final String CDQ_NOTIFICATION_PROPERTY = "CDQ.Notifications.";
	public static final String CACHE_DISABLED = CDQ_NOTIFICATION_PROPERTY + "cacheDisabled";
	public static final String CACHE_NUMBER_OF_CONTAINERS = CDQ_NOTIFICATION_PROPERTY + "cacheNumOfContainers";
	public static final String CACHE_ROTATION_INTERVAL_IN_MILLISECS = CDQ_NOTIFICATION_PROPERTY + "cacheRotationIntervalInMilliSeconds";
	public static final String CACHE_MOVE_TO_FIRST_CONTAINER_ON_LOOKUP = CDQ_NOTIFICATION_PROPERTY + "cacheMoveToFirstContainerOnLookup";

}
