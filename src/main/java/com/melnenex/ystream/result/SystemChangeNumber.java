/*
 * Wraps a 64-bit system change number and derives a time value from it by dropping the low 12 bits
 * and adding a fixed base count. getTimestamp turns that value into a JDBC Timestamp through the
 * protocol's InternalTimeStamp fields. Ordering delegates to CodecUtil.compareLongAsUnsigned,
 * while equals and hashCode use the raw long.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.util.CodecUtil;
import com.yashandb.protocol.InternalTimeStamp;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Objects;

@Public
public class SystemChangeNumber implements Comparable<SystemChangeNumber> {
    public static final SystemChangeNumber SYSTEM_CHANGE_NUMBER_UNSET = new SystemChangeNumber(0);
    private static final int ANK_SCN_SEQ_BITS = 12;
    private static final long ANK_SCN_BASE_USECS = 1577836800000000L; /* 2020-01-01 00:00:00 */
    private long scn;

    public SystemChangeNumber() {}

    public SystemChangeNumber(long scn) {
        this.scn = scn;
    }

    public long getScn() {
        return scn;
    }

    /**
     * Example: scn 40960 shifted right by 12 gives 10, so the result is the base plus 10, and any
     * scn from 0 to 4095 yields the base itself.
     */
    public long getTimestampValue() {
        return (scn >> ANK_SCN_SEQ_BITS) + ANK_SCN_BASE_USECS;
    }

    public Timestamp getTimestamp() {
        InternalTimeStamp internalTimeStamp = InternalTimeStamp.transValueToTimeStamp(getTimestampValue());
        // Calendar uses the JVM default time zone and a zero-based month, hence the minus one
        // below.
        Calendar calendar = Calendar.getInstance();
        calendar.set(internalTimeStamp.getYear(), internalTimeStamp.getMonth() - 1, internalTimeStamp.getDate(), internalTimeStamp.getHour(), internalTimeStamp.getMinute(), internalTimeStamp.getSecond());
        calendar.set(Calendar.MILLISECOND, internalTimeStamp.getFraction() / 1000);
        Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
        // setNanos replaces the whole fractional second, so the millisecond set above is
        // superseded by the fraction times 1000.
        timestamp.setNanos(internalTimeStamp.getFraction() * 1000);
        return timestamp;
    }

    @Override
    public int compareTo(SystemChangeNumber o) {
        return CodecUtil.compareLongAsUnsigned(this.scn, o.scn);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (!(object instanceof SystemChangeNumber)) return false;
        SystemChangeNumber that = (SystemChangeNumber) object;
        return scn == that.scn;
    }

    @Override
    public int hashCode() {
        return Objects.hash(scn);
    }

    @Override
    public String toString() {
        return "SystemChangeNumber{" +
                "scn=" + scn +
                '}';
    }

    public void setScn(long scn) {
        this.scn = scn;
    }
}
