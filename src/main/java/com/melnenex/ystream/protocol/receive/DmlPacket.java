/*
 * Decodes one DML change record from a raw byte array. Header fields are read at fixed offsets,
 * and row column values are parsed only when asked for. The transaction flag byte, checked once at
 * construction, decides whether a first-DML block (commit SCN, xid, session id) or a last-DML
 * block (instance id, group LSN, group offset, batch row id) follows the common header ending at
 * byte 47, and so where column data starts. Column sections are read through one shared cursor,
 * dmlColsOffset, so an UPDATE's old values can only be parsed after its new values, which
 * getOldValues arranges. Each parsed array is cached after its first read.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.result.DmlType;
import com.melnenex.ystream.result.YstreamColumn;
import com.melnenex.ystream.util.CodecUtil;

@Internal
public final class DmlPacket extends ReceivePacket implements DmlPacketInterface {

    /**
     * Two-byte data length that marks a NULL column; it can only appear when the size field is two
     * bytes wide, since a one-byte size tops out at 255.
     */
    private static final int NULL_MARKER = 0xFFFF;

    /**
     * Shared result for a section with zero columns, so callers get the same empty instance each
     * time and nothing is allocated.
     */
    private final static YstreamColumn[] EMPTY_OBJECTS = {};

    private final static int COL_COUNT_LEN = 2;

    /**
     * Start of the last-DML block: 47 when the packet is not a first DML, otherwise 61, past the
     * 14-byte first-DML block. The next three offsets follow by field length, e.g. 47, 48, 56, 59.
     */
    private final int instanceIdOffset;

    private final int groupLsnOffset;

    private final int groupOffsetOffset;

    private final int batchRowIdOffset;

    private final byte[] msgRef;

    /**
     * Packet size as passed in by the caller; getPacketSize returns it unchanged.
     */
    private final long size;

    private boolean isFirstDml;

    private boolean isLastDml;

    /**
     * Read cursor for column sections; each parsingDml call starts here and leaves it at the end
     * of the section it read.
     */
    private int dmlColsOffset;

    private final DmlType dmlType;

    /**
     * Cached parse results; they stay null until the first successful parse.
     */
    private YstreamColumn[] newValues;

    private YstreamColumn[] oldValues;

    public DmlPacket(byte[] msgRef, long size) {
        this.msgRef = msgRef;
        this.size = size;
        isFirstDml = innerIsFirstDml();
        isLastDml = innerIsLastDml();
        if (isFirstDml) {
            instanceIdOffset = EXTRA_OR_DML_MSG_OFFSET + LEN;
        } else {
            instanceIdOffset = COMMIT_SCN_OFFSET;
        }
        groupLsnOffset = instanceIdOffset + INSTANCE_ID_LEN;
        groupOffsetOffset = groupLsnOffset + GROUP_LSN_LEN;
        batchRowIdOffset = groupOffsetOffset + GROUP_OFFSET_LEN;
        // Must run after both flags are set, because the column start depends on them.
        dmlColsOffset = calculateDmlOffset();
        dmlType = innerGetDmlType();
    }

    /**
     * Column data sits after whichever 14-byte extra blocks the flags say are present: one block
     * gives 47 + 14 = 61, two give 75, and none leaves it at 47.
     */
    private int calculateDmlOffset() {
        if (isFirstDml || isLastDml) {
            if (isFirstDml && isLastDml) {
                return EXTRA_OR_DML_MSG_OFFSET + 2 * LEN;
            } else {
                return EXTRA_OR_DML_MSG_OFFSET + LEN;
            }
        } else {
            return COMMIT_SCN_OFFSET;
        }
    }

    private boolean innerIsLastDml() {
        return getTxnFlag() == TXN_FLAG_LAST_DML;
    }


    private boolean innerIsFirstDml() {
        return getTxnFlag() == TXN_FLAG_FIRST_DML;
    }

    private DmlType innerGetDmlType() {
        DmlType res = DmlType.getDmlType(msgRef[TYPE_OFFSET]);
        if (res == null) {
            // An unrecognised type byte fails construction instead of leaving dmlType null.
            throw new YstreamUnexpectedException(String.format("code error, TYPE_OFFSET: [%d], msgRef[TYPE_OFFSET] [%d].", TYPE_OFFSET, msgRef[TYPE_OFFSET]));
        }
        return res;
    }

    @Override
    public long getPacketSize() {
        return size;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.DmlPacketType;
    }

    @Override
    public boolean isFirstDml() {
        return isFirstDml;
    }

    @Override
    public boolean isLastDml() {
        return isLastDml;
    }

    @Override
    public int getHeadSize() {
        // Read as unsigned so a head size above 127 does not come back negative.
        return CodecUtil.decodeUint8(msgRef[HEAD_SIZE_OFFSET]);
    }

    @Override
    public DmlType getDmlType() {
        return this.dmlType;
    }

    @Override
    public byte getTxnFlag() {
        return msgRef[TXN_OFFSET];
    }

    @Override
    public long getObjectId() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, OBJECT_ID_OFFSET);
    }

    @Override
    public long getSsn() {
        // Unsigned 32-bit value widened into a long so it keeps its full range.
        return CodecUtil.decodeUint32LittleEndian(msgRef, SSN_OFFSET);
    }

    @Override
    public long getCurrScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CURR_SCN_OFFSET);
    }

    @Override
    public YstreamColumn[] getNewValues() {
        if (dmlType == DmlType.DELETE) {
            throw new YstreamUnexpectedException("DELETE haven't NewValues!");
        }
        if (newValues != null) {
            return newValues;
        }
        // For INSERT and UPDATE the cursor still points at the first section when this runs, which
        // is the new-values section.
        newValues = parsingDml();
        return newValues;
    }

    /**
     * Section layout: a uint16 column count, then for each column a flag byte, a 1- or 2-byte data
     * length, a 1- or 2-byte column id, and the data bytes.
     */
    private YstreamColumn[] parsingDml() {
        int offset = this.dmlColsOffset;
        int colCount = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
        if (colCount == 0) {
            // Even an empty section must move the cursor past its count, so that a following
            // section is read from the right place.
            this.dmlColsOffset = offset + COL_COUNT_LEN;
            return EMPTY_OBJECTS;
        }
        offset += COL_COUNT_LEN;
        YstreamColumn[] res = new YstreamColumn[colCount];
        for (int i = 0; i < colCount; ++i) {
            byte flag = msgRef[offset];
            ++offset;
            // Flag bit 0 marks an out-of-row column, bit 1 a two-byte size, and bit 2 a two-byte
            // column id. For example, flag 0x06 followed by 03 00 05 00 gives dataLen 3 and colId
            // 5, and the cursor moves 1+2+2+3 = 8 bytes.
            boolean outRow = isOutRowLittleEndian(flag);
            int sizeLen = getSizeLenLittleEndian(flag);
            int colIdLen = getColIdLenLittleEndian(flag);
            int dataLen = getDataLen(sizeLen, offset);
            offset += sizeLen;
            int colId = getColId(colIdLen, offset);
            offset += colIdLen;
            if (outRow) {
                // Out-of-row columns keep no bytes, but their dataLen is still skipped below.
                res[i] = new YstreamColumn(colId, false);
            } else {
                byte[] bytes;
                boolean isNull;
                if (dataLen != NULL_MARKER) {
                    isNull = false;
                    bytes = new byte[dataLen];
                    System.arraycopy(msgRef, offset, bytes, 0, dataLen);
                } else {
                    isNull = true;
                    bytes = new byte[0];
                    // Zeroing dataLen stops the skip below from jumping 65535 bytes past a NULL
                    // column.
                    dataLen = 0;
                }
                res[i] = new YstreamColumn(colId, isNull, bytes);
            }
            offset += dataLen;
        }
        this.dmlColsOffset = offset;
        return res;
    }

    private static int getColIdLenBigEndian(byte flag) {
        // shift 5 & 1, if is 1
        return (((flag >>> 5) & 1) == 0) ? 1 : 2;
    }

    private static int getColIdLenLittleEndian(byte flag) {
        // shift 2 & 1, if is 1
        return (((flag >>> 2) & 1) == 0) ? 1 : 2;
    }

    private static int getSizeLenBigEndian(byte flag) {
        return (((flag >>> 6) & 1) == 0) ? 1 : 2;
    }

    private static int getSizeLenLittleEndian(byte flag) {
        return (((flag >>> 1) & 1) == 0) ? 1 : 2;
    }

    private static boolean isOutRowBigEndian(byte flag) {
        return (((flag >>> 7) & 1) == 1);
    }

    private static boolean isOutRowLittleEndian(byte flag) {
        return (flag & 1) == 1;
    }

    /**
     * Unsigned either way: one byte gives 0 to 255, and two little-endian bytes give 0 to 65535.
     */
    private int getDataLen(int sizeLen, int offset) {
        return (sizeLen == 1) ? CodecUtil.decodeUint8(msgRef[offset]) :
                CodecUtil.decodeUint16LittleEndian(msgRef, offset);
    }

    private int getColId(int colIdLen, int offset) {
        return (colIdLen == 1) ? CodecUtil.decodeUint8(msgRef[offset]) :
                CodecUtil.decodeUint16LittleEndian(msgRef, offset);
    }

    @Override
    public YstreamColumn[] getOldValues() {
        if (oldValues != null) {
            return oldValues;
        }
        if (dmlType == DmlType.INSERT) {
            throw new YstreamUnexpectedException("INSERT haven't NewValues!");
        }
        // For UPDATE the new-values section comes before the old one, so it is parsed (or taken
        // from the cache) first to move the cursor past it. DELETE has only old values, which are
        // read straight from the column start.
        if (dmlType == DmlType.UPDATE) {
            // Skip new values
            getNewValues();
        }
        oldValues = parsingDml();
        return oldValues;
    }

    @Override
    public byte getCurrInstanceId() {
        return msgRef[CURR_INSTANCE_OFFSET];
    }

    @Override
    public long getCurrGroupLsn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CURR_GROUP_LSN_OFFSET);
    }

    @Override
    public int getCurrGroupOffset() {
        // Three-byte little-endian field.
        return CodecUtil.decodeInt24LittleEndian(msgRef, CURR_GROUP_OFFSET_OFFSET);
    }

    @Override
    public int getCurBatchRowId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, CURR_BATCH_ROW_ID_OFFSET);
    }

    @Override
    public long getCommitScn() {
        // Commit SCN, xid and session id live in the first-DML block at fixed offsets 47, 55 and
        // 59, so they are readable only on a first DML.
        if (!isFirstDml) {
            throw new YstreamUnexpectedException("Protocol error. Non First DML.");
        }
        return CodecUtil.decodeInt64LittleEndian(msgRef, COMMIT_SCN_OFFSET);
    }

    @Override
    public int getXid() {
        if (!isFirstDml) {
            throw new YstreamUnexpectedException("Protocol error. Non First DML.");
        }
        return CodecUtil.decodeInt32LittleEndian(msgRef, XID_OFFSET);
    }

    @Override
    public int getSessionId() {
        if (!isFirstDml) {
            throw new YstreamUnexpectedException("Protocol error. Non First DML.");
        }
        return CodecUtil.decodeInt16LittleEndian(msgRef, SESSION_ID_OFFSET);
    }

    @Override
    public byte getInstanceId() {
        // The last-DML fields use the offsets computed in the constructor, which depend on the
        // first-DML flag.
        if (!isLastDml) {
            throw new YstreamUnexpectedException("Protocol error. Non Last DML.");
        }
        return msgRef[instanceIdOffset];
    }

    @Override
    public long getGroupLsn() {
        if (!isLastDml) {
            throw new YstreamUnexpectedException("Protocol error. Non Last DML.");
        }
        return CodecUtil.decodeInt64LittleEndian(msgRef, groupLsnOffset);
    }

    @Override
    public int getGroupOffset() {
        if (!isLastDml) {
            throw new YstreamUnexpectedException("Protocol error. Non Last DML.");
        }
        return CodecUtil.decodeInt24LittleEndian(msgRef, groupOffsetOffset);
    }

    @Override
    public int getBatchRowId() {
        if (!isLastDml) {
            throw new YstreamUnexpectedException("Protocol error. Non Last DML.");
        }
        return CodecUtil.decodeInt16LittleEndian(msgRef, batchRowIdOffset);
    }


}
