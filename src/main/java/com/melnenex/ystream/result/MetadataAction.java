/*
 * Turns textual metadata action names into constants through a string-keyed map built when the
 * enum loads.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

import java.util.HashMap;
import java.util.Map;

@Public
public enum MetadataAction {
    ADD("add"),
    DROP("drop"),
    ENABLE("enable"),
    DISABLE("disable"),
    MODIFY("modify"),
    UNKNOWN(""),
    ;

    private static final MetadataAction[] values;
    private static final Map<String, MetadataAction> actionMap;

    static {
        values = MetadataAction.values();
        actionMap = new HashMap<>(values.length);
        for (MetadataAction value : values) {
            actionMap.put(value.code, value);
        }
    }

    /**
     * Lookup is exact and case-sensitive: "enable" gives ENABLE, while "ENABLE" or "rename" fall
     * back to UNKNOWN; only a null code yields null.
     */
    public static MetadataAction getType(String code) {
        if (code == null) {
            return null;
        }
        MetadataAction metadataAction = actionMap.get(code);
        if (metadataAction == null) {
            return UNKNOWN;
        }
        return metadataAction;
    }

    private final String code;

    MetadataAction(String code) {
        this.code = code;
    }
}
