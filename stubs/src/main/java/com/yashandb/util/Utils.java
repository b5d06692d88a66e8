/*
 * Stand-in for the database's JDBC driver: general helpers.
 */
package com.yashandb.util;

public final class Utils {
    private Utils() {
    }

    /**
     * Two upper-case hex digits a byte.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder res = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            res.append(String.format("%02X", b & 0xFF));
        }
        return res.toString();
    }
}
