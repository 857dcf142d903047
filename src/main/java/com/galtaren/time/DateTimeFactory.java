package com.galtaren.time;

import java.util.Date;

/**
 * Creates IdcDate and IdcDateTime, whose constructors are package private.
 */
public class DateTimeFactory {

    private DateTimeFactory() {
    }

    public static IdcDate newDate(Date date) {
        // A null date throws NullPointerException.
        return new IdcDate(date.getTime());
    }

    /**
     * Takes any {@link Date}, e.g. a java.sql.Timestamp.
     */
    public static IdcDateTime newDateTime(Date dateTime) {
        return new IdcDateTime(dateTime.getTime());
    }

    /**
     * @param millis milliseconds since the epoch
     */
    public static IdcDateTime newDateTime(long millis) {
        return new IdcDateTime(millis);
    }
}
