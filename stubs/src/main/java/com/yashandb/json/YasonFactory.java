/*
 * Stand-in for the database's JDBC driver: makes JSON text parsers.
 */
package com.yashandb.json;

import java.io.Reader;

public class YasonFactory {
    public YasonParser createJsonTextParser(Reader reader) {
        return new YasonParser(reader);
    }
}
