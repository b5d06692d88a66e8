/*
 * Maps numeric DDL codes 0 to 19 onto named operations through a lookup table filled once when the
 * enum loads.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.HashMap;
import java.util.Map;

@Public
public enum DdlType {
    UNKNOWN(0),
    CREATE_TABLE(1),
    DROP_TABLE(2),
    RENAME_TABLE(3),
    ADD_COLUMN(4),
    DROP_COLUMN(5),
    RENAME_COLUMN(6),
    MODIFY_COLUMN(7),
    SUPPLEMENTAL_LOG(8),
    ENABLE_CONSTRAINT(9),
    MODIFY_CONSTRAINT(10),
    DROP_CONSTRAINT(11),
    TRUNCATE_TABLE(12),
    CREATE_SEQ(13),
    ALTER_SEQ(14),
    DROP_SEQ(15),
    CREATE_DB(16),
    ALTER_DB(17),
    DROP_DB(18),
    CHANGE_COLUMN(19);

    private static final DdlType[] values;
    private static final Map<Integer, DdlType> ddlTypeMap;

    static {
        values = DdlType.values();
        ddlTypeMap = new HashMap<>(values.length);
        for (DdlType value : values) {
            ddlTypeMap.put(value.code, value);
        }
    }

    private final int code;

    /**
     * Returns null, not UNKNOWN, for a code outside the table: getDdlType(12) gives
     * TRUNCATE_TABLE, getDdlType(20) gives null.
     */
    public static DdlType getDdlType(int code) {
        return ddlTypeMap.get(code);
    }

    DdlType(int code) {
        this.code = code;
    }
}
