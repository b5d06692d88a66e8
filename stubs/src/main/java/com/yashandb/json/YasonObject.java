/*
 * Stand-in for the database's JDBC driver: a JSON object.
 */
package com.yashandb.json;

import com.fasterxml.jackson.databind.JsonNode;

public class YasonObject extends AbstractYasonValue {
    YasonObject(JsonNode node) {
        super(node);
    }

    /**
     * The member's value, or null when the object has no such member.
     */
    public YasonValue get(Object key) {
        JsonNode member = node.get(String.valueOf(key));
        return member == null ? null : of(member);
    }

    public String getString(String key) {
        return get(key).getString();
    }

    public long getLong(String key) {
        return node.get(key).asLong();
    }

    public boolean getBoolean(String key) {
        return node.get(key).asBoolean();
    }
}
