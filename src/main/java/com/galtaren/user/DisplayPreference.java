/*
 * Exposes a time zone, the only display setting declared here.
 */
package com.galtaren.user;

import java.util.TimeZone;

public interface DisplayPreference {

    TimeZone getTimeZone();
}
