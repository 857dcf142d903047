/*
 * Carries the identity of a monitored component and the data of its latest event, and turns them
 * into the monitor message text. Subclasses add event fields by overriding reInit and
 * appendFields, each calling the super version first, so the common fields stay at the front of
 * the text. Most fields have no getter, so the text is where they are read.
 */
package com.galtaren.management;

/**
 * Base of the objects sent to the grid monitor. Its text form (toString) lists every field and is the
 * body of the monitor message.
 */
public class ManagementObject {

    private String name;

    private String status;

    private String server;

    private String virtualServerName;

    private String corelationId;

    private String cptyAOrg;

    private String brokerForCptyA;

    private boolean warmUpObject;

    public ManagementObject(String name) {
        this.name = name;
    }

    /**
     * Clears the data of the previous event; name, server and virtual server stay.
     */
    public void reInit() {
        status = null;
        corelationId = null;
        cptyAOrg = null;
        brokerForCptyA = null;
        warmUpObject = false;
    }

    /**
     * Clears every field.
     */
    public void reset() {
        // reInit is dispatched to the runtime class, so on an OrderManagementObjectC this also
        // clears the order fields before the identity fields are nulled.
        reInit();
        name = null;
        server = null;
        virtualServerName = null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setVirtualServerName(String virtualServerName) {
        this.virtualServerName = virtualServerName;
    }

    public void setCorelationId(String corelationId) {
        this.corelationId = corelationId;
    }

    public void setCptyAOrg(String cptyAOrg) {
        this.cptyAOrg = cptyAOrg;
    }

    public void setBrokerForCptyA(String brokerForCptyA) {
        this.brokerForCptyA = brokerForCptyA;
    }

    public void setWarmUpObject(boolean warmUpObject) {
        this.warmUpObject = warmUpObject;
    }

    @Override
    public String toString() {
        // getClass gives the runtime class, so an order object prints as
        // OrderManagementObjectC[name=..., status=..., ...].
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append('[');
        appendFields(sb);
        return sb.append(']').toString();
    }

    protected void appendFields(StringBuilder sb) {
        // Null fields print as the text null, because StringBuilder.append of a null String
        // appends "null". warmUpObject prints as true or false.
        sb.append("name=").append(name).append(", status=").append(status).append(", server=").append(server)
                .append(", virtualServerName=").append(virtualServerName).append(", corelationId=").append(corelationId)
                .append(", cptyAOrg=").append(cptyAOrg).append(", brokerForCptyA=").append(brokerForCptyA)
                .append(", warmUpObject=").append(warmUpObject);
    }
}
