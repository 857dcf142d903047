package com.galtaren.workflow;

/**
 * The workflow state map of a request, owned by (and stored with) its request.
 */
public class RequestWorkflowStateMapDependentC extends WorkflowStateMap {
}
