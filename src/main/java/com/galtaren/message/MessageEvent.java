package com.galtaren.message;

/**
 * A named workflow message event, e.g. new MessageEvent("CREATE").
 */
public class MessageEvent {
    private final String name;

    public MessageEvent(String name) {
        // Only the name is kept. WorkflowMessage.setEvent takes just this name.
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
