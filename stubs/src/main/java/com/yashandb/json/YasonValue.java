/*
 * Stand-in for the database's JDBC driver: a JSON value.
 */
package com.yashandb.json;

public interface YasonValue {
    YasonType getType();

    /**
     * A string's text; for any other value its JSON text (a number's digits, for example).
     */
    String getString();

    /**
     * A List of YasonValue for an array, the text, number or boolean for a scalar, null for null.
     */
    Object getValue();
}
