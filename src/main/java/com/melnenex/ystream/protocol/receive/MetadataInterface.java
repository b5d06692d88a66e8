package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.metadata.TableType;
import com.melnenex.ystream.protocol.CharsetInterface;
import com.melnenex.ystream.result.YstreamColumnMetadata;
import com.melnenex.ystream.result.YstreamMetadataFlags;
import com.melnenex.ystream.result.YstreamMetadataProperty;

import java.util.List;

/**
 * Field sizes for a metadata packet, listed in wire order. The offsets are accumulated by the
 * implementer, so the order of these constants matters.
 */
@Internal
public interface MetadataInterface extends CharsetInterface {

    //---------------------------------------------------------------
    //    |-----------|--------------|---------------|---------------|----------|
    //    | HEAD (1b) | NEED_ACK (1) | IS_UPDATE (1) | RESERVE_1 (5) | Flags(4) |
    //    |-----------|--------------|---------------|---------------|----------|
    //---------------------------------------------------------------
    int METADATA_HEAD_SIZE_LEN = 1;

    /**
     * The head, need ack, is update, reserve and flags fields take 1 + 1 + 1 + 5 + 4 = 12 bytes.
     */
    int NEED_ACK_LEN = 1;

    int IS_UPDATE_LEN = 1;

    int METADATA_RESERVE_1_LEN = 5;

    int FLAGS_LEN = 4;


    //-----------------------------------
    //       PROPERTY(4)|        VERSION(8)|
    //-----------------------------------
    int PROPERTY_LEN = 4;

    /**
     * Together with the 4-byte property, this gives 12 bytes.
     */
    int VERSION_LEN = 8;


    //---------------------------------------------------------------
    //    |-----------|---------------------|
    //    | RESERVE_2 | METADATA OBJECT ID  |
    //    |-----------|---------------------|
    //---------------------------------------------------------------
    int METADATA_RESERVE_2_LEN = 8;

    /**
     * The reserve and object id fields give 16 bytes.
     */
    int METADATA_OBJECT_ID_LEN = 8;

    //---------------------------------------------------------------
    //    |------------|--------------|---------|
    //    | TAB TYPE 1 | RESERVE 3 (1)| COL_CNT |
    //    |------------|--------------|---------|
    //---------------------------------------------------------------
    int TAB_TYPE_LEN = 1;

    int METADATA_RESERVE_3_LEN = 1;

    /**
     * Table type, reserve and column count give 4 bytes.
     */
    int COL_COUNT_LEN = 2;

    //---------------------------------------------------------------
    //    |--------------|---------------|------------------------|
    //    | TAB NAME LEN | OWNERNAME_LEN | TAB NAME OWNER NAME ...|
    //    |--------------|---------------|------------------------|
    //---------------------------------------------------------------
    int TAB_NAME_SIZE_LEN = 2;

    /**
     * The name lengths come before both names, so both sizes must be read before either string.
     */
    int OWNER_NAME_SIZE_LEN = 2;

    //---------------------------------------------------------------
    //    |--------------------|---------|---------------|----------------------|------------------|
    //    | COL META HEAD SIZE | IS_DEL  | COL_ID (2)    | COL TYPE (1)         | SCALE (1)        |
    //    |--------------------|---------|---------------|----------------------|------------------|
    //---------------------------------------------------------------
    //    |----------------------|---------------------|------------------|----------------------|
    //    | PRECISION (1)        | NULL_ABLE (1)       | MYSQL TYPE (1)   | RESERVE_1 3b         |
    //    |----------------------|---------------------|------------------|----------------------|
    //---------------------------------------------------------------
    //    |--------------------|---------|---------------|
    //    | FLAGS              | SIZE    | CHAR LEN      |
    //    |--------------------|---------|---------------|
    //---------------------------------------------------------------
    //    |------------------|--------------------|-----------------------|
    //    | COL NAME SIZE    | COL NAME      ...  | DEFAULT VALUE SIZE    |
    //    |------------------|--------------------|-----------------------|
    //---------------------------------------------------------------
    //    |------------------|
    //    |  DEFAULT VALUE   |
    //    |------------------|
    //---------------------------------------------------------------
    int COL_META_HEAD_SIZE_LEN = 1;

    /**
     * The deleted flag is a 1-byte field.
     */
    int COL_META_DELETED_LEN = 1;

    int COL_META_COL_ID_LEN = 2;

    int COL_META_COL_TYPE_LEN = 1;

    int COL_META_SCALE_LEN = 1;

    int COL_META_PRECISION_LEN = 1;

    int COL_META_NULLABLE_LEN = 1;

    int COL_META_MYSQL_TYPE_LEN = 1;

    /**
     * The fixed column-meta part before flags is 1 + 1 + 2 + 1 + 1 + 1 + 1 + 1 + 3 = 12 bytes.
     */
    int COL_META_RESERVE_1_LEN = 3;

    int COL_META_FLAGS_LEN = 4;

    int COL_META_SIZE_LEN = 2;

    /**
     * Flags, size and char length add 8 more bytes, for 20 fixed bytes.
     */
    int COL_META_CHAR_LEN_LEN = 2;

    /**
     * The column name and default value are length-prefixed and variable. Each column's end
     * therefore depends on both lengths.
     */
    int COL_META_COL_NAME_SIZE_LEN = 2;

    int COL_META_DEFAULT_VALUE_SIZE_LEN = 2;

    /**
     * @return metadata head size
     */
    int getMetadataHeadSize();

    /**
     * @return need ack
     */
    boolean needAck();

    /**
     * @return isUpdate ?
     */
    boolean isUpdate();

    /**
     * @return metadata flags
     */
    YstreamMetadataFlags getMetadataFlags();

    /**
     * @return metadata property
     */
    YstreamMetadataProperty getMetadataProperty();

    /**
     * @return metadata version
     */
    long getYstreamMetadataVersion();

    /**
     * @return metadata object id
     */
    long getMetadataObjectId();

    /**
     * @return tab type
     */
    TableType getTabType();

    /**
     * @return column count
     */
    int getColCount();

    /**
     * @return table name
     */
    String getTableName();

    /**
     * @return owner name
     */
    String getOwnerName();

    /**
     * @return column metadata
     * @throws YstreamException if the column metadata can't be read
     */
    List<YstreamColumnMetadata> getColumnMetadatas() throws YstreamException;

}
