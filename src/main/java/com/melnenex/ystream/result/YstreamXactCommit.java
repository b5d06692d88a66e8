/*
 * Represents a transaction commit record as an immutable holder of size, position, session id and
 * transaction id. getStatement returns the fixed text "COMMIT;" whatever flag it is given. The LCR
 * type is the one shared with the other transaction records, so only getXactType marks this record
 * as a commit.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;

/**
 * equals and hashCode are not overridden, so two commits built from identical values are still
 * unequal.
 */
@Public
public final class YstreamXactCommit implements YstreamXactInterface {
    /**
     * Every getStatement call returns this same string instance.
     */
    private static final String COMMIT_STATEMENT = "COMMIT;";

    private final int size;
    private final Position position;
    private final int sessionId;
    private final int transactionId;

    /**
     * Constructor.
     *
     * @param size          size of this result.
     * @param position      position of this result.
     * @param sessionId     unique identifier of the session that executed the transaction.
     * @param transactionId transaction identifier of the local transaction.
     */
    public YstreamXactCommit(int size, Position position, int sessionId, int transactionId) {
        this.size = size;
        this.position = position;
        this.sessionId = sessionId;
        this.transactionId = transactionId;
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

    /**
     * Other transaction records return this same value, so code that needs to tell a commit apart
     * must also check getXactType.
     */
    @Override
    public LcrType getLcrType() {
        return LcrType.YSTREAM_XACT;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getStatement(boolean attach) throws YstreamSqlException {
        return COMMIT_STATEMENT;
    }

    @Override
    public XactType getXactType() {
        return XactType.COMMIT;
    }

    @Override
    public String toString() {
        // size is left out of the text, so two commits that differ only in size print the same.
        return "YstreamXactCommit{" +
            "position=" + position +
            ", sessionId=" + sessionId +
            ", transactionId=" + transactionId +
            '}';
    }
}
