package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;

/**
 * Transaction-begin marker; it has no position of its own, and its identity is carried by
 * sessionId, transactionId and commitScn.
 */
@Public
public final class YstreamXactBegin implements YstreamBeginInterface {
    /**
     * The value of LFN that API can not given the right value.
     */
    public static final long NOT_SUPPORT_LFN = -1;

    private final int size;
    private final SystemChangeNumber commitScn;
    private final int sessionId;
    private final int transactionId;
    private final boolean bigTxn;
    /**
     * Holds NOT_SUPPORT_LFN (-1) when the log file number cannot be given, so callers must check
     * for it before using the value as a file number.
     */
    private final long lfn;
    private final boolean emptyTxn;

    /**
     * Constructor.
     *
     * @param size          size of this result.
     * @param commitScn     Commit SCN of log miner transaction's
     * @param sessionId     unique identifier of the session that executed the transaction.
     * @param transactionId transaction identifier
     * @param bigTxn        is it a big transaction.
     * @param emptyTxn      is it an empty transaction.
     * @param lfn           LFN(Log File Number) of the log-file in which transaction begin.
     */
    public YstreamXactBegin(
            int size, SystemChangeNumber commitScn,
            int sessionId, int transactionId,
            boolean bigTxn, boolean emptyTxn, long lfn) {
        this.size = size;
        this.commitScn = commitScn;
        this.sessionId = sessionId;
        this.transactionId = transactionId;
        this.bigTxn = bigTxn;
        this.emptyTxn = emptyTxn;
        this.lfn = lfn;
    }

    /**
     * Get COMMIT_SCN attribute.
     *
     * @return scn of commit transaction
     */
    public SystemChangeNumber getCommitScn() {
        return commitScn;
    }

    @Override
    public Position getPosition() {
        // Always throws; callers that iterate over LCRs and call getPosition must treat begin
        // records specially.
        throw new YstreamUnsupportedOperationException("YstreamXactBegin does not have a position");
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
    public String getStatement(boolean attach) throws YstreamSqlException {
        // A begin record produces no SQL, so an empty string is returned rather than a BEGIN
        // statement.
        return "";
    }

    @Override
    public XactType getXactType() {
        return XactType.BEGIN;
    }

    @Override
    public boolean isBigTransaction() {
        return bigTxn;
    }

    @Override
    public boolean isEmptyTransaction() {
        return emptyTxn;
    }

    @Override
    public long getLfn() {
        return lfn;
    }

    @Override
    public String toString() {
        // emptyTxn is not included in this output.
        return "YstreamXactBegin{" +
            "size=" + size +
            ", commitScn=" + commitScn +
            ", sessionId=" + sessionId +
            ", transactionId=" + transactionId +
            ", bigTxn=" + bigTxn +
            ", lfn=" + lfn +
            '}';
    }
}
