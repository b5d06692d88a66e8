/*
 * Maps object-kind codes 0 to 2 onto constants through a map built once when the enum loads.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.HashMap;
import java.util.Map;

@Public
public enum ObjectType {
    TABLE(0),
    PACKAGE(1),
    INDEX(2);

    private static final ObjectType[] values;
    private static final Map<Integer, ObjectType> objectTypeMap;

    static {
        values = ObjectType.values();
        objectTypeMap = new HashMap<>(values.length);
        for (ObjectType value : values) {
            objectTypeMap.put(value.code, value);
        }
    }

    private final int code;

    /**
     * Unmatched codes, for example 3, return null rather than a default constant.
     */
    public static ObjectType getObjectType(int code) {
        return objectTypeMap.get(code);
    }

    ObjectType(int code) {
        this.code = code;
    }
}
