/*
 * Creates each WorkflowMessage with no topic, event, status or object set.
 */
package com.galtaren.message;

public class MessageFactory {

    private MessageFactory() {
    }

    public static WorkflowMessage newWorkflowMessage() {
        return new WorkflowMessage();
    }
}
