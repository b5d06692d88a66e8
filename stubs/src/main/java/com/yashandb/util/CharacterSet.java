/*
 * Stand-in for the database's JDBC driver: the stand-in's own table of charset ids.
 */
package com.yashandb.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class CharacterSet {
    public static final short UTF8 = 1;
    public static final short UTF16 = 2;
    public static final short ISO_8859_1 = 3;

    private static final Charset[] CHARSETS = {null, StandardCharsets.UTF_8, StandardCharsets.UTF_16BE, StandardCharsets.ISO_8859_1};

    private CharacterSet() {
    }

    /**
     * Returns null for an id the table does not hold.
     */
    public static Charset getCharSet(short id) {
        return id > 0 && id < CHARSETS.length ? CHARSETS[id] : null;
    }
}
