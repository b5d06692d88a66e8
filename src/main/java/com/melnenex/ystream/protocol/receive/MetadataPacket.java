/*
 * Wraps a received metadata message buffer and decodes its fields on demand. Fixed-position header
 * values (head size, ack and update bytes, flag and property words, version, object id, table
 * type) are read straight from their offsets on every call. The variable-length tail is walked
 * with a shared cursor that starts at the table-name length field. The table name, owner name and
 * column list are decoded in that order, and each is cached after its first read so the cursor
 * moves past each section only once. The column parser is static, so the same layout can be
 * decoded from any buffer and starting position.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.metadata.ColumnType;
import com.melnenex.ystream.metadata.TableType;
import com.melnenex.ystream.protocol.CharsetInterface;
import com.melnenex.ystream.result.YstreamColumnMetadata;
import com.melnenex.ystream.result.YstreamColumnMetadataFlags;
import com.melnenex.ystream.result.YstreamMetadataFlags;
import com.melnenex.ystream.result.YstreamMetadataProperty;
import com.melnenex.ystream.util.CodecUtil;
import com.melnenex.ystream.util.YstreamUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Metadata packet received from DbSync
 */
@Internal
public final class MetadataPacket extends ReceivePacket implements MetadataPacketInterface {

    // invalid value For ANS in metadata
    private static final int ANS_INVALID_SCALE = -128;

    // invalid value For COD in metadata
    private static final int COD_INVALID_ID8 = 255;

    /**
     * The buffer is stored as passed and every getter reads from it, so its contents must stay
     * unchanged while this packet is in use.
     */
    private final byte[] msgRef;

    /**
     * Filled from the packet head's size by the caller and returned as-is by getPacketSize; no
     * read in this class is bounded by it.
     */
    private final long size;

    /**
     * Decoded once in the constructor as an unsigned 16-bit little-endian value, so it ranges from
     * 0 to 65535; zero yields an empty column list.
     */
    private final int colCount;

    /**
     * This field, ownerName and ystreamColumnMetadatas act as caches: null means the section has
     * not been decoded yet.
     */
    private String tableName;

    private String ownerName;

    private List<YstreamColumnMetadata> ystreamColumnMetadatas;

    /**
     * Cursor into msgRef for the variable-length tail; only getTableName and getOwnerName advance
     * it, so its value depends on which of them have already run.
     */
    private int offset = TAB_NAME_SIZE_OFFSET;

    /**
     * Replaced by the constructor argument; it is used to decode the table name, owner name,
     * column names and default values.
     */
    private Charset charset = CharsetInterface.DEFAULT_CHARSET;

    public MetadataPacket(byte[] buffer, long size, Charset charset) {
        this.msgRef = buffer;
        this.size = size;
        colCount = CodecUtil.decodeUint16LittleEndian(buffer, COL_COUNT_OFFSET);
        setCharset(charset);
    }

    @Override
    public long getPacketSize() {
        return size;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.MetadataPacketType;
    }


    @Override
    public int getMetadataHeadSize() {
        // Unsigned read, so a header byte of 0xFF gives 255 rather than -1.
        return CodecUtil.decodeUint8(msgRef[HEAD_SIZE_OFFSET]);
    }

    @Override
    public boolean needAck() {
        // Any nonzero byte counts as true, not only 1.
        return msgRef[NEED_ACK_OFFSET] != 0;
    }


    @Override
    public boolean isUpdate() {
        return msgRef[IS_UPDATE_OFFSET] != 0;
    }

    @Override
    public YstreamMetadataFlags getMetadataFlags() {
        // The four bytes at FLAGS_OFFSET are read as a little-endian int and split into booleans
        // by the static helper below.
        return getYstreamMetadataFlags(CodecUtil.decodeInt32LittleEndian(msgRef, FLAGS_OFFSET));
    }


    /**
     * Each bit index maps to one flag, starting at bit 0 of the 4-byte little-endian field.
     */
    public static YstreamMetadataFlags getYstreamMetadataFlags(int flags) {
        // Example: flags = 5 (binary 101) sets bits 0 and 2, so only isSharded and isGlobalStats
        // are true; bits 9 and above are ignored.
        boolean isSharded = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 0);
        boolean isDuplicated = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 1);
        boolean isGlobalStats = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 2);
        boolean isUserStats = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 3);
        boolean isDstbGatherView = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 4);
        boolean isNologging = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 5);
        boolean isGlobalView = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 6);
        boolean isLockedStats = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 7);
        boolean isSpaceSet = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 8);
        return new YstreamMetadataFlags(isSharded,
                isDuplicated,
                isGlobalStats,
                isUserStats,
                isDstbGatherView,
                isNologging,
                isGlobalView,
                isLockedStats,
                isSpaceSet);
    }

    @Override
    public YstreamMetadataProperty getMetadataProperty() {
        return getYstreamMetadataProperty(CodecUtil.decodeInt32LittleEndian(msgRef, PROPERTY_OFFSET));
    }


    /**
     * Same bit layout approach as the metadata flags, bits 0 to 12 of the 4-byte field.
     */
    public static YstreamMetadataProperty getYstreamMetadataProperty(int flags) {
        // Bits 13 and above are ignored; for example, flags = 0x1001 sets bits 0 and 12, so only
        // isParted and hasMView are true.
        boolean isParted = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 0);
        boolean commitPreserve = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 1);
        boolean isGtt = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 2);
        boolean isSorted = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 3);
        boolean rowMovement = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 4);
        boolean disableTransform = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 5);
        boolean isObjectTable = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 6);
        boolean isImmediate = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 7);
        boolean isNestedTable = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 8);
        boolean disableCompact = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 9);
        boolean disableBuildAc = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 10);
        boolean isContainer = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 11);
        boolean hasMView = CodecUtil.bitDecodeToBoolParaLittleEndian(flags, 12);
        return new YstreamMetadataProperty(isParted,
                commitPreserve,
                isGtt,
                isSorted,
                rowMovement,
                disableTransform,
                isObjectTable,
                isImmediate,
                isNestedTable,
                disableCompact,
                disableBuildAc,
                isContainer,
                hasMView);
    }


    @Override
    public long getYstreamMetadataVersion() {
        // Eight-byte little-endian signed value; unlike the names, it is decoded again on every
        // call.
        return CodecUtil.decodeInt64LittleEndian(msgRef, VERSION_OFFSET);
    }


    @Override
    public long getMetadataObjectId() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, OBJECT_ID_OFFSET);
    }

    @Override
    public TableType getTabType() {
        // The raw byte is looked up in TableType, and if no type matches, checkNotNull receives a
        // message carrying the offset and the raw byte.
        return YstreamUtil.checkNotNull(TableType.getTableType(msgRef[TAB_TYPE_OFFSET]),
                String.format("code error, HEAD_SIZE_OFFSET: [%d], msgRef[HEAD_SIZE_OFFSET] [%d].",
                        TAB_TYPE_OFFSET,
                        msgRef[TAB_TYPE_OFFSET]));
    }

    @Override
    public int getColCount() {
        return colCount;
    }


    @Override
    public String getTableName() {
        // Without this check, a second call would read again from the advanced cursor and return
        // bytes from the owner name instead.
        if (tableName != null) {
            return tableName;
        }
        // Layout is a little-endian 16-bit length followed by that many bytes in the packet
        // charset; afterwards the cursor sits on the owner-name length.
        int len = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
        offset += TAB_NAME_SIZE_LEN;
        tableName = new String(msgRef, offset, len, charset);
        offset += len;
        return tableName;
    }


    @Override
    public String getOwnerName() {
        if (ownerName != null) {
            return ownerName;
        }
        // the owner name follows the table name
        this.getTableName();
        int len = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
        offset += OWNER_NAME_SIZE_LEN;
        ownerName = new String(msgRef, offset, len, charset);
        offset += len;
        return ownerName;
    }

    @Override
    public List<YstreamColumnMetadata> getColumnMetadatas() {
        if (ystreamColumnMetadatas != null) {
            return ystreamColumnMetadatas;
        }
        // These two calls bring the cursor to the first column entry whatever was read before; the
        // cursor is passed by value, so column parsing does not move it.
        this.getTableName();
        this.getOwnerName();
        this.ystreamColumnMetadatas = getColumnMetadatas(charset, colCount, offset, msgRef);
        return ystreamColumnMetadatas;
    }

    /**
     * Decodes colCount consecutive column entries from offset. Each entry is a fixed block
     * followed by a length-prefixed name and default value, and the local offset advances entry by
     * entry.
     */
    public static List<YstreamColumnMetadata> getColumnMetadatas(
            Charset charset,
            int colCount,
            int offset,
            byte[] msgRef) {
        List<YstreamColumnMetadata> res = new ArrayList<>(colCount);

        for (int i = 0; i < colCount; i++) {

            // The entry's head-size bytes are skipped unread; the deleted byte comes right after
            // them.
            offset = offset + COL_META_HEAD_SIZE_LEN;
            boolean deleted = msgRef[offset] != 0;
            offset++;

            int colId = CodecUtil.decodeUint16LittleEndian(msgRef, offset);

            offset += COL_META_COL_ID_LEN;
            // An unknown column type byte goes to checkNotNull with the byte and the offset in the
            // message.
            ColumnType columnType = YstreamUtil.checkNotNull(ColumnType.getColumnType(msgRef[offset]),
                    String.format("protocol error!, columnType msgRef[offset]: %d, offset: %d.", msgRef[offset], offset));

            offset++;
            // Scale is read signed and precision unsigned, so a raw 0x80 scale gives -128 and a
            // raw 0xFF precision gives 255, the two sentinels mapped to null below.
            int scale = CodecUtil.decodeInt8(msgRef[offset]);

            offset++;
            int precision = CodecUtil.decodeUint8(msgRef[offset]);

            // The pre-increment steps past the precision byte before reading; a zero byte means
            // the column accepts nulls, and any other value means it does not.
            boolean nullable = msgRef[++offset] == 0;

            offset++;
            int mysqlType = CodecUtil.decodeInt8(msgRef[offset]);

            //RESERVE
            offset += COL_META_MYSQL_TYPE_LEN + COL_META_RESERVE_1_LEN;
            // Bit 0 of the first flag byte is not read. The second flag byte is read at offset + 1
            // without moving the cursor, and both bytes are skipped together by
            // COL_META_FLAGS_LEN.
            byte flag1 = msgRef[offset];

            boolean isHidden = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 1);
            boolean isVirtual = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 2);
            boolean seqInDefault = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 3);
            boolean isInherited = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 4);
            boolean sysGenerated = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 5);
            boolean isAdtAttr = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 6);
            boolean isTypeId = CodecUtil.bitDecodeToBoolParaLittleEndian(flag1, 7);

            byte flag2 = msgRef[offset + 1];

            boolean storeAsLob = CodecUtil.bitDecodeToBoolParaLittleEndian(flag2, 0);
            boolean isCharacter = CodecUtil.bitDecodeToBoolParaLittleEndian(flag2, 1);

            //RESERVE
            offset += COL_META_FLAGS_LEN;
            // Size and character length are unsigned 16-bit little-endian values, ranging from 0
            // to 65535.
            int size = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
            offset += COL_META_SIZE_LEN;
            int charLen = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
            offset += COL_META_CHAR_LEN_LEN;

            // A zero length prefix produces an empty string, not null, so a column with no name
            // bytes or no default gets "".
            int colNameSize = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
            offset += COL_META_COL_NAME_SIZE_LEN;
            String colName = new String(msgRef, offset, colNameSize, charset);
            offset += colNameSize;

            int defaultValueSize = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
            offset += COL_META_DEFAULT_VALUE_SIZE_LEN;
            String defaultValue = new String(msgRef, offset, defaultValueSize, charset);
            offset += defaultValueSize;

            // Only the sentinels are turned into null: a scale that decodes to 2 stays 2, one that
            // decodes to -128 becomes null, and precision 255 becomes null.
            YstreamColumnMetadata temp = new YstreamColumnMetadata(deleted,
                    colId,
                    columnType,
                    mysqlType,
                    scale == ANS_INVALID_SCALE ? null : scale,
                    precision == COD_INVALID_ID8 ? null : precision,
                    nullable,
                    colName,
                    new YstreamColumnMetadataFlags(isHidden,
                            isVirtual,
                            seqInDefault,
                            isInherited,
                            sysGenerated,
                            isAdtAttr,
                            isTypeId,
                            storeAsLob,
                            isCharacter),
                    size,
                    charLen,
                    defaultValue);
            // Entries are added in wire order, so list index i matches the i-th entry rather than
            // the column id.
            res.add(temp);
        }
        return res;
    }


    @Override
    public void setCharset(Charset charset) {
        // Only strings decoded after this call use the new charset; table and owner names that are
        // already cached keep their original decoding.
        this.charset = charset;
    }

}
