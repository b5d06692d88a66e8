/*
 * Stand-in for the database's JDBC driver: the command byte of a frame (byte 4 of its head).
 */
package com.yashandb.protocol;

public enum MsgType {
    LOGIN(1),
    LOGOUT(2),
    CMD_LOGIC_LOG(0x62);

    private final int code;

    MsgType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
