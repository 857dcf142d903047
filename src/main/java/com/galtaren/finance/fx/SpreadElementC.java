package com.galtaren.finance.fx;

/**
 * A named spread of a cover rate.
 */
public class SpreadElementC {

    private String name;
    private double value;

    protected SpreadElementC() {
    }

    /**
     * Name and value are stored as given; null names and negative values are accepted.
     */
    public SpreadElementC(String name, double value) {
        this.name = name;
        this.value = value;
    }
}
