/*
 * Maps the numeric field type of additional metadata, codes 1 to 3, to a kind through a map filled
 * when the enum loads.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.HashMap;
import java.util.Map;

@Public
public enum MetadataAdditionalInfoType {
    UNKNOWN(1),
    PRIMARY_KEY(2),
    SEQ(3),
    ;

    private final int code;
    private static final MetadataAdditionalInfoType[] values;
    private static final Map<Integer, MetadataAdditionalInfoType> fieldTypeMap;

    static {
        values = MetadataAdditionalInfoType.values();
        fieldTypeMap = new HashMap<>(values.length);
        for (MetadataAdditionalInfoType value : values) {
            fieldTypeMap.put(value.code, value);
        }
    }

    MetadataAdditionalInfoType(int code) {
        this.code = code;
    }

    /**
     * Returns null for codes outside 1–3, such as 0 or 4; the parser treats that result the same
     * as UNKNOWN.
     */
    public static MetadataAdditionalInfoType getType(int code) {
        return fieldTypeMap.get(code);
    }
}
