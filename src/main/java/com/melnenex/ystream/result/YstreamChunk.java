/*
 * Immutable carrier for a byte segment tied to a column, an offset and an end flag within a DML
 * change. It also holds the segment's stream position, session, transaction, table and current
 * SCN. It reports its LCR type as YSTREAM_CHUNK and produces no SQL text.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.metadata.Column;
import com.melnenex.ystream.metadata.TableId;

import java.util.Arrays;

@Public
public final class YstreamChunk implements YstreamChunkInterface {
    /**
     * Stored as passed rather than computed from bytes.length, and left out of toString.
     */
    private final int size;
    private final Position position;
    private final int sessionId;
    private final TableId tableId;
    private final int transactionId;
    private final DmlType dmlType;
    private final boolean end;
    private final Column column;
    private final long offset;
    private final SystemChangeNumber currentScn;
    /**
     * The constructor keeps the array it receives and getBytes returns that same array, so the
     * caller and the chunk share its contents.
     */
    private final byte[] bytes;

    public YstreamChunk(int size, Position position,
                        int sessionId, TableId tableId,
                        int transactionId, DmlType dmlType,
                        boolean end, Column column,
                        long offset, SystemChangeNumber currentScn,
                        byte[] bytes) {
        this.size = size;
        this.position = position;
        this.sessionId = sessionId;
        this.tableId = tableId;
        this.transactionId = transactionId;
        this.dmlType = dmlType;
        this.end = end;
        this.column = column;
        this.offset = offset;
        this.currentScn = currentScn;
        this.bytes = bytes;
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
    public TableId getTableId() {
        return tableId;
    }

    @Override
    public int getTransactionId() {
        return transactionId;
    }

    @Override
    public DmlType getDmlType() {
        return dmlType;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    @Override
    public Column getColumn() {
        return column;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public SystemChangeNumber getCurrentScn() {
        return currentScn;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public LcrType getLcrType() {
        return LcrType.YSTREAM_CHUNK;
    }

    @Override
    public int getSize() {
        return size;
    }

    /**
     * Returns null for either value of bind, since no statement text is built for a chunk.
     */
    @Override
    public String getStatement(boolean bind) throws YstreamSqlException {
        return null;
    }

    /**
     * Prints every byte through Arrays.toString, so the output grows with the chunk length.
     */
    @Override
    public String toString() {
        return "YstreamChunk{" +
                "position=" + position +
                ", sessionId=" + sessionId +
                ", tableId=" + tableId +
                ", transactionId=" + transactionId +
                ", dmlType=" + dmlType +
                ", end=" + end +
                ", column=" + column +
                ", offset=" + offset +
                ", currentScn=" + currentScn +
                ", bytes=" + Arrays.toString(bytes) +
                '}';
    }
}
