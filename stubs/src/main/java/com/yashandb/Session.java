/*
 * Stand-in for the database's JDBC driver: the session a login opened, with the charset ids the
 * server answered.
 */
package com.yashandb;

public class Session {
    private final short charset;
    private final short nCharset;

    public Session(short charset, short nCharset) {
        this.charset = charset;
        this.nCharset = nCharset;
    }

    public short getCharset() {
        return charset;
    }

    public short getNCharset() {
        return nCharset;
    }
}
