package com.galtaren.finance.trade;

/**
 * A tenor by its name, e.g. SPOT, TOD, 1W, 3M.
 */
public class Tenor {

    private String name;

    protected Tenor() {
    }

    /**
     * The name is stored as given; unknown or null names are accepted.
     */
    public Tenor(String name) {
        this.name = name;
    }
}
