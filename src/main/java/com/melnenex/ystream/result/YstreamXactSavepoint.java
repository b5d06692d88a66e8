package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;

/**
 * Savepoint marker; it carries the same fields as the rollback-to-savepoint record, and only
 * getXactType tells the two apart.
 */
@Public
public final class YstreamXactSavepoint implements YstreamXactInterface {
    private final int size;
    private final long ssn;
    private final Position position;
    private final int sessionId;
    private final int transactionId;

    /**
     * Constructor.
     *
     * @param size          size of this result.
     * @param ssn           SSN of this result.
     * @param position      position of this result.
     * @param sessionId     unique identifier of the session that executed the transaction.
     * @param transactionId transaction identifier of the local transaction.
     */
    public YstreamXactSavepoint(int size, long ssn, Position position, int sessionId, int transactionId) {
        this.size = size;
        this.ssn = ssn;
        this.position = position;
        this.sessionId = sessionId;
        this.transactionId = transactionId;
    }

    /**
     * Get SSN attribute.
     *
     * @return SSN.
     */
    public long getSsn() {
        return ssn;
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
    public LcrType getLcrType() {
        return LcrType.YSTREAM_XACT;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getStatement(boolean convertBindVariablesToQuestionMarks) throws YstreamSqlException {
        // Always throws, like the rollback-to-savepoint record, so generic statement building must
        // skip this type.
        throw new YstreamUnsupportedOperationException(
            "Method YstreamXactSavepoint.getStatement(boolean)" +
                " is not yet implemented.");
    }

    @Override
    public XactType getXactType() {
        return XactType.SAVEPOINT;
    }

    @Override
    public String toString() {
        // size is not included in this output.
        return "YstreamXactSavepoint{" +
            "ssn=" + ssn +
            ", position=" + position +
            ", sessionId=" + sessionId +
            ", transactionId=" + transactionId +
            '}';
    }
}
