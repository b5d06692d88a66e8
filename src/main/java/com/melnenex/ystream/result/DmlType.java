/*
 * Maps row-change codes to operations through a map built at class load; the known codes are 1–3
 * and 10.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.HashMap;
import java.util.Map;

@Public
public enum DmlType {
    INSERT(1),
    UPDATE(2),
    DELETE(3),
    CHUNK(10),
    ;

    private static final DmlType[] values;
    private static final Map<Integer, DmlType> dmlTypeMap;

    static {
        values = DmlType.values();
        dmlTypeMap = new HashMap<>(values.length);
        for (DmlType value : values) {
            dmlTypeMap.put(value.code, value);
        }
    }

    /**
     * Any other code, such as 4, yields null, so callers must handle a missing match.
     */
    public static DmlType getDmlType(int code) {
        return dmlTypeMap.get(code);
    }

    private final int code;

    DmlType(int code) {
        this.code = code;
    }
}
