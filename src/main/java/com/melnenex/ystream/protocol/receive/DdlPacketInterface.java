/*
 * Fixes the byte offsets of a DDL packet's header, which runs from byte 9 up to the SQL length at
 * 61. Also sets the widths of fields in the variable-length tail that DdlPacket walks with its
 * cursors. Some offsets are chained from the previous field, while others are literals matching
 * the widths DdlPacket decodes.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.CharsetInterface;
import com.melnenex.ystream.result.DdlType;
import com.melnenex.ystream.result.ObjectType;
import com.melnenex.ystream.result.YstreamDdlJson;

import java.util.List;

@Internal
interface DdlPacketInterface extends BeginInterface, EndInterface, MetadataInterface, CharsetInterface, MetadataAdditionalInterface {
    int HEAD_SIZE_OFFSET = 9;
    int HEAD_SIZE_LEN = 1;
    int CMD_TYPE_OFFSET = HEAD_SIZE_OFFSET + HEAD_SIZE_LEN;
    int CMD_TYPE_LEN = 1;
    int OBJ_TYPE_OFFSET = CMD_TYPE_OFFSET + CMD_TYPE_LEN;
    int OBJ_TYPE_LEN = 1;
    int IS_RECOVER_OFFSET = OBJ_TYPE_OFFSET + OBJ_TYPE_LEN;
    int IS_RECOVER_LEN = 1;
    int RESERVE_1_OFFSET = IS_RECOVER_OFFSET + IS_RECOVER_LEN;
    int RESERVE_1_LEN = 4;
    int XID_OFFSET = RESERVE_1_OFFSET + RESERVE_1_LEN;
    /**
     * Literal equal to 17 + 4, the end of the 4-byte xid.
     */
    int SESSION_ID_OFFSET = 21;
    int RESERVE_2_OFFSET = 23;
    int RESERVE_2_LEN = 2;
    int OBJECT_ID_OFFSET = RESERVE_2_OFFSET + RESERVE_2_LEN;
    int OBJECT_ID_LEN = 8;
    int SSN_OFFSET = OBJECT_ID_OFFSET + OBJECT_ID_LEN;
    int SSN_LEN = 4;
    int CURR_SCN_OFFSET = SSN_OFFSET + SSN_LEN;
    int CURR_SCN_LEN = 8;
    int INSTANCE_ID_OFFSET = CURR_SCN_OFFSET + CURR_SCN_LEN;
    /**
     * Literal equal to 45 + 1, after the one-byte instance id; the group offset at 54 follows this
     * 8-byte LSN, and the batch row id at 57 follows the 3-byte group offset.
     */
    int GROUP_LSN_OFFSET = 46;
    int GROUP_OFFSET_OFFSET = 54;
    int BATCH_ROW_ID_OFFSET = 57;
    int RESERVE_3_OFFSET = 59;
    int RESERVE_3_LEN = 2;
    /**
     * 59 + 2 = 61, where the variable-length tail begins with a 4-byte SQL text length.
     */
    int SQL_LEN_OFFSET = RESERVE_3_OFFSET + RESERVE_3_LEN;
    int SQL_LEN_LEN = 4;

    int METADATA_SIZE_LEN = 4;
    /**
     * DdlPacket advances past each DDL json entry's 4-byte type field by this length.
     */
    int DDLJSON_SIZE_LEN = 4;
    int DDLJSON_STR_SIZE_LEN = 4;
    int DDLJSON_VERSION_LEN = 2;
    int DDLJSONS_RESERVE_LEN = 8;
    int DDLJSON_RESERVE_LEN = 6;

    int METADATA_HAS_TAB_META_LEN = 1;
    int COL_META_COUNT_LEN = 4;



    // from self
    int getHeadSize();

    // from self
    DdlType getCmdType();

    // from self
    ObjectType getObjectType();

    // from self
    boolean isRecover();

    // from self
    long getObjectId();

    // from self
    long getSsn();

    // from self
    long getCurrScn();

    // from self
    String getSqlText();

    // from self
    long getMetadataSize();

    // from self
    boolean isAlterTable();

    // from self
    boolean hasTableMetadata();

    // from self
    List<YstreamDdlJson> getDdlJson();
}
