package com.galtaren.user;

import java.util.TimeZone;

public class DisplayPreferenceC implements DisplayPreference {
    /** A time zone id, e.g. America/New_York. */
    private String timeZone;

    public TimeZone getTimeZone() {
        // An unknown or misspelled id yields GMT, not an error.
        return TimeZone.getTimeZone(timeZone);
    }
}
