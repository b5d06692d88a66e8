/*
 * Holds a mutable redo location made of an instance id, group LSN, group offset and batch row id,
 * with value equality and an ordering over those fields. The same four fields drive equals,
 * hashCode and compareTo. Because the setters change the hash, a position must not be mutated
 * while it sits in a hash-based collection.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.util.CodecUtil;

import java.util.Objects;

@Public
public class LogPosition implements Comparable<LogPosition> {

    public static final LogPosition LOG_POSITION_UNSET = new LogPosition((byte)0, 0L, 0, 0);

    private byte instanceId;

    private long groupLsn;

    private int groupOffset;

    private int batchRowId;

    /**
     * Leaves all four fields at zero, so the result equals LOG_POSITION_UNSET until the setters
     * run.
     */
    public LogPosition() {

    }

    public LogPosition(byte instanceId, long groupLsn, int groupOffset, int batchRowId) {
        this.instanceId = instanceId;
        this.groupLsn = groupLsn;
        this.groupOffset = groupOffset;
        this.batchRowId = batchRowId;
    }

    public byte getInstanceId() {
        return instanceId;
    }

    public long getGroupLsn() {
        return groupLsn;
    }

    public int getGroupOffset() {
        return groupOffset;
    }

    public int getBatchRowId() {
        return batchRowId;
    }

    public void setInstanceId(byte instanceId) {
        this.instanceId = instanceId;
    }

    public void setGroupLsn(long groupLsn) {
        this.groupLsn = groupLsn;
    }

    public void setGroupOffset(int groupOffset) {
        this.groupOffset = groupOffset;
    }

    public void setBatchRowId(int batchRowId) {
        this.batchRowId = batchRowId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(instanceId, groupLsn, groupOffset, batchRowId);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof LogPosition))
            return false;
        LogPosition that = (LogPosition)object;
        return instanceId == that.instanceId && groupLsn == that.groupLsn && groupOffset == that.groupOffset
            && batchRowId == that.batchRowId;
    }

    @Override
    public int compareTo(LogPosition o) {
        if (this.instanceId != o.instanceId) {
            return CodecUtil.compareIntAsUnsigned(this.instanceId, o.instanceId);
        }
        if (this.groupLsn != o.groupLsn) {
            return CodecUtil.compareLongAsUnsigned(this.groupLsn, o.groupLsn);
        }

        if (this.groupOffset != o.groupOffset) {
            return CodecUtil.compareIntAsUnsigned(this.groupOffset, o.groupOffset);
        }

        // Reached only when the first three fields match; it returns the helper's result directly,
        // including when the row ids are equal.
        return CodecUtil.compareIntAsUnsigned(this.batchRowId, o.batchRowId);
    }

    @Override
    public String toString() {
        return "LogPosition{"
            + "instanceId="
            + instanceId
            + ", groupLsn="
            + groupLsn
            + ", groupOffset="
            + groupOffset
            + ", batchRowId="
            + batchRowId
            + '}';
    }
}
