package com.galtaren.notifications.mis;

/**
 * Constants used by MIS notification handler classes.
 * 
 */
public class MISNotificationConstants {

    // MIS notification handler property prefix
    public static final String MIS_NOTIFICATION_PROPERTY = "MIS.Notifications.";

    // MIS ExpirableCache property names strings
    public static final String CACHE_DISABLED = MIS_NOTIFICATION_PROPERTY + "cacheDisabled";
    /**
     * Read as an integer; a non-numeric value makes Integer.parseInt throw during initialize.
     */
    public static final String CACHE_NUMBER_OF_CONTAINERS = MIS_NOTIFICATION_PROPERTY + "cacheNumOfContainers";
    /**
     * Milliseconds, also parsed with Integer.parseInt.
     */
    public static final String CACHE_ROTATION_INTERVAL_IN_MILLISECS = MIS_NOTIFICATION_PROPERTY + "cacheRotationIntervalInMilliSeconds";
    public static final String CACHE_MOVE_TO_FIRST_CONTAINER_ON_LOOKUP = MIS_NOTIFICATION_PROPERTY + "cacheMoveToFirstContainerOnLookup";

    // optimistic lock max retry count
    public static final String OPTIMISTIC_LOCK_MAX_RETRY = MIS_NOTIFICATION_PROPERTY + "optimisticLockMaxRetry";

    // database commit time max duration
    public static final String COMMIT_TIME_MAX_MILLISEC = MIS_NOTIFICATION_PROPERTY + "commitTimeMaxMilliSeconds";
}
