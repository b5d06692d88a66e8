/*
 * Decodes a DDL packet held in a byte array, reading fixed header fields straight from constant
 * offsets and the variable-length tail on demand. One shared cursor, offset, walks the tail. Each
 * tail getter caches its value in a nullable field, first calls the getter for the field before it
 * so the cursor is in place, and then moves the cursor past its own bytes. The chain runs SQL
 * text, metadata size, table-metadata flag, metadata head size, need-ack, is-update, flags,
 * property, version, object id, table type, column count, table name, owner name, column metadata
 * count and column metadata. Two further cursors, jsonOffset and ddlJsonOffset, both start just
 * past the metadata block and separately serve the DDL json list and the additional-info list.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.metadata.TableType;
import com.melnenex.ystream.protocol.CharsetInterface;
import com.melnenex.ystream.result.DdlType;
import com.melnenex.ystream.result.ObjectType;
import com.melnenex.ystream.result.YstreamColumnMetadata;
import com.melnenex.ystream.result.YstreamDdlJson;
import com.melnenex.ystream.result.YstreamMetadataFlags;
import com.melnenex.ystream.result.YstreamMetadataProperty;
import com.melnenex.ystream.util.CodecUtil;
import com.melnenex.ystream.util.YstreamUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Internal
public final class DdlPacket extends ReceivePacket implements DdlPacketInterface {
    private final byte[] msgRef;
    /**
     * Reported by getPacketSize as given; the end-of-data checks below use msgRef.length instead.
     */
    private final long size;

    /**
     * Shared tail cursor that starts at 61, the SQL length field, and only moves forward, so each
     * tail field is read once and afterwards served from its cache field.
     */
    private int offset = DdlPacketInterface.SQL_LEN_OFFSET;
    /**
     * Both json cursors stay null until getMetadataSize sets them, so their readers call it first.
     */
    private Integer jsonOffset;
    private Integer ddlJsonOffset;

    private String sqlText;
    private Integer metadataHeadSize;
    private Boolean needAck;
    private Boolean isUpdate;
    private Long metadataObjectId;
    private TableType tableType;
    private Integer colCount;

    private String tableName;
    private String ownerName;
    private List<YstreamColumnMetadata> ystreamColumnMetadatas;
    private Charset charset = CharsetInterface.DEFAULT_CHARSET;
    private Long metadataSize;
    private Long ddlJsonTotalSize;
    private List<YstreamDdlJson> ddlJsons;
    private Boolean isAlterTable;
    private Boolean hasTableMetadata;
    private Integer colMetaCount;

    // metadataAdditionalInfo
    private Integer jsonTotalSize;
    private Integer jsonCount;
    private List<OriginMetadataAdditionalInfo> originMetadataAdditionalInfo;


    /**
     * Set only by getJsonTotalSize, and only when at least two bytes remain at jsonOffset.
     */
    private boolean supportMetadataAdditionalInfo = false;

    private YstreamMetadataFlags ystreamMetadataFlags;

    private YstreamMetadataProperty ystreamMetadataProperty;

    private Long ystreamMetadataVersion;

    public DdlPacket(byte[] msgRef, long size, Charset charset) {
        this.msgRef = msgRef;
        this.size = size;
        // Routed through setCharset so that every later string decode uses this same field.
        setCharset(charset);
    }

    @Override
    public long getPacketSize() {
        return size;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.DdlPacketType;
    }

    // from DdlPacketInterface
    @Override
    public int getHeadSize() {
        // Unsigned, so a byte of 0xFF gives 255 rather than -1.
        return CodecUtil.decodeUint8(msgRef[HEAD_SIZE_OFFSET]);
    }

    // from DdlPacketInterface
    @Override
    public DdlType getCmdType() {
        // An unknown command byte maps to null, and the raw byte and its offset go into the
        // message handed to checkNotNull.
        return YstreamUtil.checkNotNull(DdlType.getDdlType(msgRef[CMD_TYPE_OFFSET]), String.format("protocol error!, msgRef[DdlPacketInterface.CMD_TYPE_OFFSET]: %d, DdlPacketInterface.CMD_TYPE_OFFSET: %d.", msgRef[CMD_TYPE_OFFSET], CMD_TYPE_OFFSET));
    }

    // from DdlPacketInterface
    @Override
    public ObjectType getObjectType() {
        return YstreamUtil.checkNotNull(ObjectType.getObjectType(msgRef[OBJ_TYPE_OFFSET]), String.format("protocol error!, msgRef[DdlPacketInterface.OBJ_TYPE_OFFSET]: %d, DdlPacketInterface.OBJ_TYPE_OFFSET: %d.", msgRef[OBJ_TYPE_OFFSET], OBJ_TYPE_OFFSET));
    }

    // from DdlPacketInterface
    @Override
    public boolean isRecover() {
        return msgRef[IS_RECOVER_OFFSET] != 0;
    }

    // from DdlPacketInterface
    @Override
    public int getXid() {
        return CodecUtil.decodeInt32LittleEndian(msgRef, XID_OFFSET);
    }


    // from DdlPacketInterface
    @Override
    public int getSessionId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, SESSION_ID_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public long getObjectId() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, OBJECT_ID_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public long getSsn() {
        // Read as unsigned 32 bits into a long, so values above Integer.MAX_VALUE stay positive.
        return CodecUtil.decodeUint32LittleEndian(msgRef, SSN_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public long getCurrScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CURR_SCN_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public long getCommitScn() {
        // DDL packets provide no commit SCN here; any call fails with YstreamUnexpectedException.
        throw new YstreamUnexpectedException("Please use endPacket commit scn.");
    }

    // from DdlPacketInterface
    @Override
    public byte getInstanceId() {
        return msgRef[INSTANCE_ID_OFFSET];
    }

    // from DdlPacketInterface
    @Override
    public long getGroupLsn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, GROUP_LSN_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public int getGroupOffset() {
        // Three-byte field covering bytes 54 to 56.
        return CodecUtil.decodeInt24LittleEndian(msgRef, GROUP_OFFSET_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public int getBatchRowId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, BATCH_ROW_ID_OFFSET);
    }

    // from DdlPacketInterface
    @Override
    public String getSqlText() {
        if (sqlText != null) {
            return sqlText;
        }

        // toIntExact throws ArithmeticException if the unsigned length exceeds Integer.MAX_VALUE.
        // Example: with a length of 10, the length is read at 61, the text spans 65 to 74 and the
        // cursor ends at 75.
        int sqlTextLen = Math.toIntExact(CodecUtil.decodeUint32LittleEndian(msgRef, offset));
        offset += SQL_LEN_LEN;

        sqlText = new String(msgRef, offset, sqlTextLen, this.charset);
        offset += sqlTextLen;
        return sqlText;
    }

    // from DdlPacketInterface
    @Override
    public long getMetadataSize() {
        if (metadataSize != null) {
            return metadataSize;
        }
        // Puts the cursor past the SQL text; if the text is already cached, the cursor is already
        // there.
        getSqlText();

        metadataSize = CodecUtil.decodeUint32LittleEndian(msgRef, offset);
        offset += METADATA_SIZE_LEN;

        // The metadata block is skipped here, not parsed: with the size read at 75 and a size of
        // 100, the cursor stands at 79 and both json cursors at 179, while the metadata getters
        // later walk the block from 79.
        jsonOffset = Math.toIntExact(offset + metadataSize);

        ddlJsonOffset = jsonOffset;

        return metadataSize;
    }

    private long getDdlJsonTotalSize() {
        if (ddlJsonTotalSize != null) {
            return ddlJsonTotalSize;
        }
        // ddlJsonOffset is only known once the metadata size has been read
        getMetadataSize();

        // When at most one byte remains, there is no DDL json block; 0 is returned without
        // caching, so the check runs again on each call.
        if (msgRef.length - 1 <= ddlJsonOffset) {
            return 0L;
        }

        // Used by getDdlJson only as a zero check; the list itself is sized by the count that
        // follows.
        ddlJsonTotalSize = CodecUtil.decodeUint32LittleEndian(msgRef, ddlJsonOffset);
        ddlJsonOffset += 4;

        return ddlJsonTotalSize;
    }

    // from DdlPacketInterface
    @Override
    public List<YstreamDdlJson> getDdlJson() {
        if (ddlJsons != null) {
            return ddlJsons;
        }

        if (getDdlJsonTotalSize() == 0L) {
            return Collections.emptyList();
        }

        // After the total size, the block holds a 4-byte count, an 8-byte reserved gap and then
        // the entries.
        long jsonCount = CodecUtil.decodeUint32LittleEndian(msgRef, ddlJsonOffset);
        ddlJsonOffset += 4;

        // skip reserve2
        ddlJsonOffset += DDLJSONS_RESERVE_LEN;

        if (jsonCount == 0L) {
            // A zero count is cached, unlike a missing block.
            return ddlJsons = Collections.emptyList();
        }

        ddlJsons = new ArrayList<>();

        for (int i = 0; i < jsonCount; i++) {
            // Each entry is a 4-byte type, a 4-byte string size, a 2-byte unsigned version and 6
            // reserved bytes, followed by the text.
            int ddlJsonType = CodecUtil.decodeInt32LittleEndian(msgRef, ddlJsonOffset);
            ddlJsonOffset += DDLJSON_SIZE_LEN;

            int jsonStrSize = CodecUtil.decodeInt32LittleEndian(msgRef, ddlJsonOffset);
            ddlJsonOffset += DDLJSON_STR_SIZE_LEN;

            int version = CodecUtil.decodeUint16LittleEndian(msgRef, ddlJsonOffset);
            ddlJsonOffset += DDLJSON_VERSION_LEN;

            ddlJsonOffset += DDLJSON_RESERVE_LEN;

            String jsonStr = new String(msgRef, ddlJsonOffset, jsonStrSize, this.charset);
            ddlJsonOffset += jsonStrSize;

            // Entries of two bytes or fewer, for example "{}", are dropped, but the cursor has
            // already moved past them, so later entries stay aligned.
            if (jsonStrSize > 2) {
                ddlJsons.add(new YstreamDdlJson(ddlJsonType, version, jsonStr));
            }

        }

        return ddlJsons;
    }

    // from DdlPacketInterface
    @Override
    public boolean isAlterTable() {
        if (isAlterTable != null) {
            return isAlterTable;
        }
        // True whenever the metadata block is non-empty; apart from the getMetadataSize call it
        // may trigger, this reads no bytes.
        return isAlterTable = getMetadataSize() != 0L;
    }

    // from DdlPacketInterface
    @Override
    public boolean hasTableMetadata() {
        if (hasTableMetadata != null) {
            return hasTableMetadata;
        }
        // isAlterTable runs first so the cursor sits on the flag byte; the cursor moves past that
        // byte on the first call whatever the result.
        hasTableMetadata = (isAlterTable() && msgRef[offset] != 0);
        offset += METADATA_HAS_TAB_META_LEN;
        return hasTableMetadata;
    }

    // from DdlPacketInterface
    @Override
    public int getMetadataHeadSize() {
        if (metadataHeadSize != null) {
            return metadataHeadSize;
        }
        // Every getter from here through getOwnerName needs both an ALTER TABLE and table
        // metadata; otherwise checkAlterTable throws before any byte is read.
        checkAlterTable();
        metadataHeadSize = CodecUtil.decodeUint8(msgRef[offset]);
        offset += METADATA_HEAD_SIZE_LEN;
        return metadataHeadSize;
    }

    // from DdlPacketInterface
    @Override
    public boolean needAck() {
        if (needAck != null) {
            return needAck;
        }
        getMetadataHeadSize();
        // getMetadataHeadSize has already moved the cursor onto this flag.
        needAck = msgRef[offset] != 0;
        offset += NEED_ACK_LEN;
        return needAck;
    }

    private void checkAlterTable() {
        if (isAlterTable() && hasTableMetadata()) {
            return;
        }

        throw new YstreamUnexpectedException("Illegal operation.");
    }

    // from DdlPacketInterface
    @Override
    public boolean isUpdate() {
        if (isUpdate != null) {
            return isUpdate;
        }
        needAck();
        isUpdate = msgRef[offset] != 0;
        // Also skips the reserved bytes after the is-update flag, so the cursor lands on the flags
        // field.
        offset += IS_UPDATE_LEN + METADATA_RESERVE_1_LEN;
        return isUpdate;
    }

    @Override
    public YstreamMetadataFlags getMetadataFlags() {
        if (ystreamMetadataFlags != null) {
            return ystreamMetadataFlags;
        }

        isUpdate();

        ystreamMetadataFlags = MetadataPacket.getYstreamMetadataFlags(CodecUtil.decodeInt32LittleEndian(msgRef, offset));

        // Flags are decoded from the whole 4-byte field.
        offset += FLAGS_LEN;

        return ystreamMetadataFlags;
    }

    @Override
    public YstreamMetadataProperty getMetadataProperty() {
        if (ystreamMetadataProperty != null) {
            return ystreamMetadataProperty;
        }

        getMetadataFlags();

        ystreamMetadataProperty = MetadataPacket.getYstreamMetadataProperty(CodecUtil.decodeInt32LittleEndian(msgRef, offset));

        // Property is likewise decoded from its 4-byte field.
        offset += PROPERTY_LEN;

        return ystreamMetadataProperty;
    }

    // from DdlPacketInterface
    @Override
    public long getYstreamMetadataVersion() {
        if (ystreamMetadataVersion != null) {
            return ystreamMetadataVersion;
        }

        getMetadataProperty();

        ystreamMetadataVersion = CodecUtil.decodeInt64LittleEndian(msgRef, offset);
        // Skips the reserved gap after the version so the cursor lands on the metadata object id.
        offset += VERSION_LEN + METADATA_RESERVE_2_LEN;
        return ystreamMetadataVersion;
    }


    // from DdlPacketInterface
    @Override
    public long getMetadataObjectId() {
        if (metadataObjectId != null) {
            return metadataObjectId;
        }
        getYstreamMetadataVersion();
        metadataObjectId = CodecUtil.decodeInt64LittleEndian(msgRef, offset);
        offset += METADATA_OBJECT_ID_LEN;
        return metadataObjectId;
    }

    // from DdlPacketInterface
    @Override
    public TableType getTabType() {
        if (tableType != null) {
            return tableType;
        }
        getMetadataObjectId();
        // An unknown table-type byte gives null, and the cursor and byte go into the checkNotNull
        // message; the reserved bytes after the type are skipped too.
        tableType = YstreamUtil.checkNotNull(TableType.getTableType(msgRef[offset]), String.format("code error, offset: [%d], msgRef[offset] [%d].", offset, msgRef[offset]));
        offset += TAB_TYPE_LEN + METADATA_RESERVE_3_LEN;
        return tableType;
    }

    // from DdlPacketInterface
    @Override
    public int getColCount() {
        if (colCount != null) {
            return colCount;
        }
        getTabType();
        colCount = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
        offset += COL_COUNT_LEN;
        return colCount;
    }

    // from DdlPacketInterface
    @Override
    public String getTableName() {
        if (tableName != null) {
            return tableName;
        }
        getColCount();
        // An unsigned 16-bit length prefix followed by that many bytes of name; the owner name
        // below uses the same form.
        final int len = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
        offset += TAB_NAME_SIZE_LEN;

        tableName = new String(msgRef, offset, len, this.charset);
        offset += len;
        return tableName;
    }

    // from DdlPacketInterface
    @Override
    public String getOwnerName() {
        if (ownerName != null) {
            return ownerName;
        }
        getTableName();
        final int len = CodecUtil.decodeUint16LittleEndian(msgRef, offset);
        offset += OWNER_NAME_SIZE_LEN;

        ownerName = new String(msgRef, offset, len, this.charset);
        offset += len;
        return ownerName;
    }

    // from DdlPacketInterface
    @Override
    public int getColMetaCount() {
        if (colMetaCount != null) {
            return colMetaCount;
        }

        // The column metadata count is read only for ALTER TABLE packets.
        if (!isAlterTable()) {
            throw new YstreamUnexpectedException("Illegal operation.");
        }

        // With table metadata, the whole table header through the owner name is consumed first.
        // Without it, hasTableMetadata has already moved past its flag byte, so the count follows
        // that byte directly.
        if (hasTableMetadata()) {
            getOwnerName();
        }

        colMetaCount = Math.toIntExact(CodecUtil.decodeUint32LittleEndian(msgRef, offset));
        offset += COL_META_COUNT_LEN;
        return colMetaCount;
    }


    // from DdlPacketInterface
    @Override
    public List<YstreamColumnMetadata> getColumnMetadatas() {
        if (ystreamColumnMetadatas != null) {
            return ystreamColumnMetadatas;
        }

        getColMetaCount();

        // MetadataPacket parses the column list starting at the cursor; offset is passed by value,
        // so the shared cursor does not move here.
        return ystreamColumnMetadatas = MetadataPacket.getColumnMetadatas(this.charset, colMetaCount, offset, msgRef);
    }


    @Override
    public void setCharset(Charset charset) {
        // Strings already cached keep the charset they were decoded with; only later reads use the
        // new one.
        this.charset = charset;
    }

    @Override
    public int getJsonTotalSize() {
        if (jsonTotalSize != null) {
            return jsonTotalSize;
        }

        // jsonOffset is only known once the metadata size has been read
        getMetadataSize();
        // At least two bytes must remain past the metadata block; otherwise 0 comes back uncached
        // and the support flag stays false.
        if (msgRef.length - 1 > jsonOffset) {
            supportMetadataAdditionalInfo = true;
            jsonTotalSize = CodecUtil.decodeInt32LittleEndian(msgRef, jsonOffset);
            jsonOffset += JSON_TOTAL_SIZE_LEN;
            return jsonTotalSize;
        }
        return 0;
    }

    @Override
    public int getJsonCount() {
        if (jsonCount != null) {
            return jsonCount;
        }
        // supportMetadataAdditionalInfo is set by getJsonTotalSize, so it is checked only after
        // that call.
        if (getJsonTotalSize() == 0 || !supportMetadataAdditionalInfo) {
            return 0;
        }
            // A reserved gap follows the count; both are skipped so jsonOffset lands on the first
            // entry.
            jsonCount = CodecUtil.decodeInt32LittleEndian(msgRef, jsonOffset);
            jsonOffset += JSON_COUNT_LEN;
            jsonOffset += JSON_RESERVED_LEN;
            return jsonCount;
    }

    @Override
    public List<OriginMetadataAdditionalInfo> getMetadataAdditionalInfo() {
        if (originMetadataAdditionalInfo != null) {
            return originMetadataAdditionalInfo;
        }

        // Moves jsonOffset past the total size, the count and the reserved gap before the entries
        // are parsed.
        getJsonCount();
        if (getJsonTotalSize() == 0 || !supportMetadataAdditionalInfo) {
            return Collections.emptyList();
        }
        // jsonOffset is passed by value, so the helper's cursor moves leave the field unchanged.
        return originMetadataAdditionalInfo = getOriginMetadataAdditionalInfos(jsonCount, msgRef, jsonOffset, charset);
    }

    /**
     * Each entry holds an int32 type, an int32 size, a signed int16 version and a reserved gap,
     * then size bytes of text in the given charset. A count of 0 yields an empty list, and a
     * negative count makes the ArrayList constructor throw IllegalArgumentException.
     */
    private static List<OriginMetadataAdditionalInfo> getOriginMetadataAdditionalInfos(int jsonCount, byte[] msgRef, int jsonOffset, Charset charset) {
        List<OriginMetadataAdditionalInfo> originMetadataAdditionalInfo = new ArrayList<>(jsonCount);

        for (int i = 0; i < jsonCount; i++) {
            int fieldType = CodecUtil.decodeInt32LittleEndian(msgRef, jsonOffset);
            jsonOffset += JSON_FIELD_TYPE_LEN;

            int fieldSize = CodecUtil.decodeInt32LittleEndian(msgRef, jsonOffset);
            jsonOffset += JSON_FIELD_SIZE_LEN;

            int fieldVersion = CodecUtil.decodeInt16LittleEndian(msgRef, jsonOffset);
            jsonOffset += JSON_FIELD_VERSION_LEN;

            jsonOffset += JSON_FIELD_RESERVED_LEN;

            originMetadataAdditionalInfo.add(new OriginMetadataAdditionalInfo(fieldType, fieldSize, fieldVersion, new String(msgRef, jsonOffset, fieldSize, charset)));

            // The text length, not a fixed width, moves the cursor to the next entry.
            jsonOffset += fieldSize;
        }

        return originMetadataAdditionalInfo;
    }
}
