/*
 * Stand-in for the database's JDBC driver: a timestamp value of microseconds since
 * 1970-01-01 00:00:00, split into its fields as wall-clock time (no time zone applies).
 */
package com.yashandb.protocol;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

public final class InternalTimeStamp {
    private final LocalDateTime time;

    private InternalTimeStamp(LocalDateTime time) {
        this.time = time;
    }

    public static InternalTimeStamp transValueToTimeStamp(long micros) {
        long seconds = Math.floorDiv(micros, 1_000_000L);
        int nanos = (int) Math.floorMod(micros, 1_000_000L) * 1000;
        return new InternalTimeStamp(LocalDateTime.ofEpochSecond(seconds, nanos, ZoneOffset.UTC));
    }

    public LocalDateTime toLocalDateTime() {
        return time;
    }

    public int getYear() {
        return time.getYear();
    }

    /**
     * 1 to 12.
     */
    public int getMonth() {
        return time.getMonthValue();
    }

    public int getDate() {
        return time.getDayOfMonth();
    }

    public int getHour() {
        return time.getHour();
    }

    public int getMinute() {
        return time.getMinute();
    }

    public int getSecond() {
        return time.getSecond();
    }

    /**
     * Microseconds within the second.
     */
    public int getFraction() {
        return time.getNano() / 1000;
    }
}
