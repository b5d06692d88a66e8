/*
 * Stand-in for the database's JDBC driver: byte helpers.
 */
package com.yashandb.util;

public final class ByteConverter {
    private ByteConverter() {
    }

    /**
     * The unsigned little-endian value of length bytes (at most 8) from offset.
     */
    public static long littleEndian(byte[] bytes, int offset, int length) {
        long res = 0;
        for (int i = length - 1; i >= 0; i--) {
            res = (res << 8) | (bytes[offset + i] & 0xFF);
        }
        return res;
    }

    /**
     * The bits of length bytes from offset, most significant bit of each byte first.
     */
    public static String bitBytesToString(byte[] bytes, int offset, int length) {
        StringBuilder res = new StringBuilder(length * 8);
        for (int i = offset; i < offset + length; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                res.append((bytes[i] >> bit) & 1);
            }
        }
        return res.toString();
    }
}
