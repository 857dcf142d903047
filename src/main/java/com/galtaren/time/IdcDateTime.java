/*
 * Wraps an epoch time in milliseconds. Only same-package code such as DateTimeFactory can create
 * one. Equality and hash use only the millis, and toString uses java.sql.Timestamp formatting in
 * the JVM's default zone.
 */
package com.galtaren.time;

import java.io.Serializable;
import java.util.Date;

/**
 * A point in time, held as milliseconds since the epoch.
 */
public class IdcDateTime implements Serializable {
    private long time;

    IdcDateTime(long time) {
        this.time = time;
    }

    public Date asJdkDate() {
        return new Date(time);
    }

    public boolean equals(Object o) {
        return o instanceof IdcDateTime && ((IdcDateTime) o).time == time;
    }

    public int hashCode() {
        return Long.hashCode(time);
    }

    public String toString() {
        return new java.sql.Timestamp(time).toString();
    }
}
