/*
 * Creates a new, empty request workflow state map on each call.
 */
package com.galtaren.workflow;

public class WorkflowFactory {

    public static RequestWorkflowStateMapDependentC newRequestWorkflowStateMapDependent() {
        return new RequestWorkflowStateMapDependentC();
    }
}
