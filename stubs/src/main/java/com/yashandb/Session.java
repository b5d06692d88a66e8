/*
 * Stand-in for the database's JDBC driver: the session a login opened, with the charset ids the
 * server answered.
 */
package com.yashandb;

public class Session {
    private final short charset;
    private final short nCharset;
    private final int sessionId;

    public Session(short charset, short nCharset, int sessionId) {
        this.charset = charset;
        this.nCharset = nCharset;
        this.sessionId = sessionId;
    }

    public short getCharset() {
        return charset;
    }

    public short getNCharset() {
        return nCharset;
    }

    public int getSessionId() {
        return sessionId;
    }
}
