package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

import java.util.List;

/**
 * Field sizes for the JSON additional-info section of a metadata packet.
 */
@Internal
public interface MetadataAdditionalInterface {

    int JSON_TOTAL_SIZE_LEN = 4;

    int JSON_COUNT_LEN = 4;

    /**
     * The section header is total size (4), count (4) and reserved (8), 16 bytes in all.
     */
    int JSON_RESERVED_LEN = 8;

    int JSON_FIELD_TYPE_LEN = 4;

    int JSON_FIELD_SIZE_LEN = 4;

    int JSON_FIELD_VERSION_LEN = 2;

    /**
     * Each JSON entry header is type (4), size (4), version (2) and reserved (6), 16 bytes in all.
     */
    int JSON_FIELD_RESERVED_LEN = 6;

    /**
     * @return get metadata column meta count
     */
    int getColMetaCount();

    /**
     * @return get all additional info size
     */
    int getJsonTotalSize();

    /**
     * @return json count
     */
    int getJsonCount();

    /**
     * @return OriginMetadataAdditionalInfo
     */
    List<OriginMetadataAdditionalInfo> getMetadataAdditionalInfo();

}
