/*
 * Maps each numeric storage-format code to its enum constant; any code without a constant resolves
 * to NONE.
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;

import java.util.HashMap;
import java.util.Map;

/**
 * 表的存储格式
 */
@Public
public enum TableType {
    /**
     * system 表
     */
    SYSTEM(1, "SYSTEM"),
    /**
     * heap 表
     */
    HEAP(3, "HEAP"),
    /**
     * tac 表
     */
    TAC(4, "TAC"),
    /**
     * lsc 表
     */
    LSC(7, "LSC"),
    /**
     * 未识别表
     */
    NONE(-1, "NONE"),
    /**
     * sequence 表
     */
    SEQ(127, "SEQ");

    /**
     * values() returns a new array on each call, so it is cached once for the static block below.
     */
    private static final TableType[] values = values();

    private static final Map<Integer, TableType> tableTypeMap = new HashMap<>(values.length);

    private final int code;
    private final String name;

    public String getName() {
        return name;
    }

    static {
        // Runs after the constants and the two static fields above are set; if two constants
        // shared a code, the later one would replace the earlier in the map.
        for (TableType value : values) {
            tableTypeMap.put(value.code, value);
        }
    }

    /**
     * Example: getTableType(4) returns TAC, while getTableType(2) has no entry and returns NONE,
     * the same as getTableType(-1).
     */
    public static TableType getTableType(int code) {
        return tableTypeMap.getOrDefault(code, NONE);
    }

    TableType(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
