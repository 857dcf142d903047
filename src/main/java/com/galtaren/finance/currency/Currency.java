package com.galtaren.finance.currency;

import com.galtaren.persistence.Entity;

/**
 * round() returns multiples of getTickValue(); CurrencyC rounds halves up.
 */
public interface Currency extends Entity {

    /** The ISO code. */
    String getName();

    /** The smallest amount step, e.g. 0.01. */
    double getTickValue();

    /** The amount rounded to a multiple of the tick value. */
    double round(double amount);
}
