/*
 * Carries a workflow step as plain fields and two maps beside the map inherited from Message. The
 * maps are separate, so a key set through setProperty is not seen by getParameterValue or getMap.
 */
package com.galtaren.message;

import java.util.HashMap;
import java.util.Map;

/**
 * A message about a workflow step: topic, event, status, the object it is about, properties and
 * parameters.
 */
public class WorkflowMessage extends Message {
    private String topic;
    private String eventName;
    private MessageStatus status;
    private Object object;
    /**
     * Written only through setProperty; nothing in this class reads it back.
     */
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Sets the event name from the event.
     */
    public void setEvent(MessageEvent event) {
        // Stores only the event's name, so a later setEventName overwrites it; a null event clears
        // the name.
        this.eventName = event == null ? null : event.getName();
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public Object getParameterValue(String key) {
        return parameters.get(key);
    }

    public void setParameterValue(String key, Object value) {
        parameters.put(key, value);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
