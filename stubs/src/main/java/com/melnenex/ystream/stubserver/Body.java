/*
 * Stand-in for the database server that serves the logic log: builds one logic-log frame, the
 * 9-byte head (custom cmd = the packet type) and a little-endian body.
 */
package com.melnenex.ystream.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

final class Body {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Body(int packetType) {
        out.write(new byte[8], 0, 8);
        out.write(packetType);
    }

    Body le(long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >>> (8 * i)));
        }
        return this;
    }

    Body u8(int value) {
        return le(value, 1);
    }

    Body u16(int value) {
        return le(value, 2);
    }

    Body u32(long value) {
        return le(value, 4);
    }

    Body i64(long value) {
        return le(value, 8);
    }

    Body zeros(int count) {
        return bytes(new byte[count]);
    }

    Body bytes(byte[] bytes) {
        out.write(bytes, 0, bytes.length);
        return this;
    }

    /**
     * A u16 byte count, then the text.
     */
    Body text16(String text, Charset charset) {
        byte[] bytes = text.getBytes(charset);
        return u16(bytes.length).bytes(bytes);
    }

    /**
     * A u32 byte count, then the bytes.
     */
    Body block32(byte[] bytes) {
        return u32(bytes.length).bytes(bytes);
    }

    /**
     * The body without its head, to nest in another body.
     */
    byte[] content() {
        byte[] all = out.toByteArray();
        return Arrays.copyOfRange(all, 9, all.length);
    }

    byte[] toBytes() {
        return out.toByteArray();
    }
}
