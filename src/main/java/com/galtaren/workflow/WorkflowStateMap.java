package com.galtaren.workflow;

/**
 * The workflow state of a record: its current and last state, and the argument of the last
 * workflow code (e.g. a rejection reason).
 */
public class WorkflowStateMap {

    private StateC state;
    private StateC lastState;
    private String workflowCodeArgument;

    public StateC getState() {
        return state;
    }

    public void setState(StateC state) {
        this.state = state;
    }

    /**
     * setState does not move the old state here; callers set both.
     */
    public void setLastState(StateC lastState) {
        this.lastState = lastState;
    }

    public void setWorkflowCodeArgument(String workflowCodeArgument) {
        this.workflowCodeArgument = workflowCodeArgument;
    }
}
