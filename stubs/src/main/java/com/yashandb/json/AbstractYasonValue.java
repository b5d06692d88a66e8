/*
 * Stand-in for the database's JDBC driver: JSON values over Jackson's tree model. The stand-in
 * keeps JSON as its UTF-8 text.
 */
package com.yashandb.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractYasonValue implements YasonValue {
    static final ObjectMapper MAPPER = new ObjectMapper();

    protected final JsonNode node;

    protected AbstractYasonValue(JsonNode node) {
        this.node = node;
    }

    static YasonValue of(JsonNode node) {
        return node.isObject() ? new YasonObject(node) : new AbstractYasonValue(node) {
        };
    }

    /**
     * Parses the JSON text that starts at offset and runs to the end of the bytes.
     */
    public static YasonValue buildYasonValue(byte[] bytes, int offset) throws SQLException {
        try {
            return of(MAPPER.readTree(new String(bytes, offset, bytes.length - offset, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new SQLException("Invalid JSON: " + e.getMessage(), e);
        }
    }

    @Override
    public YasonType getType() {
        switch (node.getNodeType()) {
            case OBJECT:
                return YasonType.YASON_OBJECT;
            case ARRAY:
                return YasonType.YASON_ARRAY;
            case STRING:
                return YasonType.YASON_STRING;
            case NUMBER:
                return YasonType.YASON_NUMBER;
            case BOOLEAN:
                return YasonType.YASON_BOOLEAN;
            default:
                return YasonType.YASON_NULL;
        }
    }

    @Override
    public String getString() {
        return node.isTextual() ? node.textValue() : node.toString();
    }

    @Override
    public Object getValue() {
        switch (getType()) {
            case YASON_ARRAY:
                List<YasonValue> res = new ArrayList<>();
                node.forEach(element -> res.add(of(element)));
                return res;
            case YASON_STRING:
                return node.textValue();
            case YASON_NUMBER:
                return node.decimalValue();
            case YASON_BOOLEAN:
                return node.booleanValue();
            case YASON_OBJECT:
                return this;
            default:
                return null;
        }
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
