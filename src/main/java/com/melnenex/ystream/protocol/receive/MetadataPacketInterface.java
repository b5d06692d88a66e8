package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

/**
 * Byte offsets into the metadata packet body. The gaps between them are the field widths, e.g.
 * VERSION_OFFSET 25 to 33 holds an 8-byte value. Any change here moves every field read after it.
 */
@Internal
interface MetadataPacketInterface extends MetadataInterface {
    /**
     * metadata message metadata head size offset
     **/
    public static final int HEAD_SIZE_OFFSET = 9;

    /**
     * metadata message metadata need ack offset
     **/
    public static final int NEED_ACK_OFFSET = 10;

    /**
     * metadata message metadata is update offset
     **/
    public static final int IS_UPDATE_OFFSET = 11;

    /**
     * metadata message metadata no need offset
     **/
    public static final int METADATA_RESERVE_1_OFFSET = 12;

    /**
     * metadata message metadata flags offset
     **/
    public static final int FLAGS_OFFSET = 17;

    /**
     * metadata message metadata property offset
     **/
    public static final int PROPERTY_OFFSET = 21;
    /**
     * metadata message metadata version offset
     **/
    public static final int VERSION_OFFSET = 25;

    /**
     * metadata message metadata no need offset
     **/
    public static final int METADATA_RESERVE_2_OFFSET = 33;

    /**
     * metadata message metadata object id offset
     **/
    public static final int OBJECT_ID_OFFSET = 41;

    /**
     * metadata message metadata tab type offset
     **/
    public static final int TAB_TYPE_OFFSET = 49;

    /**
     * column num offset
     */
    public static final int COL_COUNT_OFFSET = 51;


    /**
     * table name size offset
     */
    public static final int TAB_NAME_SIZE_OFFSET = 53;
}
