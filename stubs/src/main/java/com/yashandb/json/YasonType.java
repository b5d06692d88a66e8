/*
 * Stand-in for the database's JDBC driver: the kinds of JSON value.
 */
package com.yashandb.json;

public enum YasonType {
    YASON_NULL,
    YASON_OBJECT,
    YASON_ARRAY,
    YASON_STRING,
    YASON_NUMBER,
    YASON_BOOLEAN
}
