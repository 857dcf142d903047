package com.galtaren.spaces.notification;

/**
 * Six patterns matched against a notification's header; "*" matches anything, any other pattern
 * matches only an equal value. In order: metaspace, namespace, space, dataObjectType (class name),
 * event, appEventCode (the int code as decimal text).
 */
public class Filter {
    public static final String ANY = "*";

    private final String metaspace;
    private final String namespace;
    private final String space;
    private final String dataObjectType;
    private final String event;
    private final String appEventCode;

    public Filter(String metaspace, String namespace, String space, String dataObjectType, String event, String appEventCode) {
        this.metaspace = metaspace;
        this.namespace = namespace;
        this.space = space;
        this.dataObjectType = dataObjectType;
        this.event = event;
        this.appEventCode = appEventCode;
    }

    public boolean matches(Notification n) {
        // appEventCode is compared as text, so the pattern must be plain decimal: "7" matches code
        // 7, but "07" never does. A missing type gives null, which only "*" matches.
        return matches(metaspace, n.getMetaspace())
                && matches(namespace, n.getNamespace())
                && matches(space, n.getSpace())
                && matches(dataObjectType, n.getDataObjectType() == null ? null : n.getDataObjectType().getName())
                && matches(event, n.getEvent())
                && matches(appEventCode, String.valueOf(n.getAppEventCode()));
    }

    /**
     * A null pattern never matches; a null value matches only "*".
     */
    private static boolean matches(String pattern, String value) {
        return ANY.equals(pattern) || (pattern != null && pattern.equals(value));
    }

    public String toString() {
        return "Filter[" + metaspace + ", " + namespace + ", " + space + ", " + dataObjectType + ", " + event + ", " + appEventCode + "]";
    }
}
