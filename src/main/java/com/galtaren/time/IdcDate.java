package com.galtaren.time;

import java.io.Serializable;
import java.util.Date;

/**
 * A date, held as milliseconds since the epoch (as given, not truncated).
 */
public class IdcDate implements Serializable {
    /**
     * Not final, as the no-arg constructor leaves it at 0.
     */
    private long time;

    IdcDate(long time) {
        this.time = time;
    }

    /** for reading from JSON (chief dealer orders and deals in the spaces) */
    private IdcDate() {
    }

    public Date asJdkDate() {
        return new Date(time);
    }

    public boolean equals(Object o) {
        // Compares milliseconds, so two values on the same day but at different times are unequal.
        return o instanceof IdcDate && ((IdcDate) o).time == time;
    }

    public int hashCode() {
        return Long.hashCode(time);
    }

    public String toString() {
        // %tF prints year-month-day in the JVM's default time zone.
        return String.format("%tF", asJdkDate());
    }
}
