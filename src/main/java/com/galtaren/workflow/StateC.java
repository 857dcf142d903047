package com.galtaren.workflow;

/**
 * A workflow state, known by its name (e.g. RSACTIVE, TSVERIFIED).
 */
public class StateC {

    private String name;

    /**
     * Leaves the name null; only subclasses can call it.
     */
    protected StateC() {
    }

    public StateC(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
