/*
 * Holds one sequence high-watermark change record as an immutable value. The constructor stores
 * eight values, and each getter returns its stored value unchanged. getStatement builds display
 * text from the object owner, the object name and the watermark. equals and hashCode both use all
 * eight fields, so instances can serve as map keys or set members. Nothing is validated on
 * construction, so any field, including position, currentScn, objectId or hwm, may be null.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.metadata.ObjectId;

import java.math.BigInteger;
import java.util.Objects;

public class YstreamSeqHwm implements YstreamSeqHwmInterface {
    private final int size;
    private final Position position;
    private final int sessionId;
    private final int transactionId;
    private final long ssn;
    private final SystemChangeNumber currentScn;
    private final BigInteger hwm;
    private final ObjectId objectId;

    /**
     * The parameters come in a different order from the fields: objectId comes before hwm. Callers
     * passing two non-null objects in the wrong order would not get a compile error if the types
     * matched, but here ObjectId and BigInteger differ, so a swap fails to compile.
     */
    public YstreamSeqHwm(
            int size, Position position, int sessionId, int transactionId,
            long ssn, SystemChangeNumber currentScn, ObjectId objectId, BigInteger hwm) {
        this.size = size;
        this.position = position;
        this.sessionId = sessionId;
        this.transactionId = transactionId;
        this.ssn = ssn;
        this.currentScn = currentScn;
        this.objectId = objectId;
        this.hwm = hwm;
    }

    @Override
    public LcrType getLcrType() {
        // The record type is fixed for this class and is not taken from the constructor.
        return LcrType.YSTREAM_SEQ_HWM;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getStatement(boolean bind) throws YstreamSqlException {
        // The text is returned as a SQL comment line ("-- alter sequence ..."), so running it as a
        // script changes nothing; a null objectId throws NullPointerException here, whatever the
        // value of bind.
        return "-- alter sequence " + objectId.getOwner() + "." + objectId.getName() + " set hwm = " + hwm;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public int getSessionId() {
        return sessionId;
    }

    @Override
    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public BigInteger getHwm() {
        return hwm;
    }

    @Override
    public long getSsn() {
        return ssn;
    }

    @Override
    public SystemChangeNumber getCurrentScn() {
        return currentScn;
    }

    @Override
    public ObjectId getObjectId() {
        return objectId;
    }

    @Override
    public String toString() {
        // Every one of the eight fields appears, with nulls printed as "null".
        return "YstreamSeqHwm{" +
            "size=" + size +
            ", position=" + position +
            ", sessionId=" + sessionId +
            ", transactionId=" + transactionId +
            ", ssn=" + ssn +
            ", currentScn=" + currentScn +
            ", hwm=" + hwm +
            ", objectId=" + objectId +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain YstreamSeqHwm. A null argument returns false before the cast.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        YstreamSeqHwm that = (YstreamSeqHwm) o;
        return size == that.size && sessionId == that.sessionId
            && transactionId == that.transactionId && ssn == that.ssn
            && Objects.equals(position, that.position)
            && Objects.equals(currentScn, that.currentScn)
            && Objects.equals(hwm, that.hwm)
            && Objects.equals(objectId, that.objectId);
    }

    @Override
    public int hashCode() {
        // This mixes the same eight fields that equals compares, using multiplier 31, so equal
        // objects always get equal hashes. Objects.hashCode turns a null field into 0, and
        // Long.hashCode folds ssn's upper and lower 32 bits together.
        int result = size;
        result = 31 * result + Objects.hashCode(position);
        result = 31 * result + sessionId;
        result = 31 * result + transactionId;
        result = 31 * result + Long.hashCode(ssn);
        result = 31 * result + Objects.hashCode(currentScn);
        result = 31 * result + Objects.hashCode(hwm);
        result = 31 * result + Objects.hashCode(objectId);
        return result;
    }
}
