/*
 * Stand-in for the database's JDBC driver: one frame. It starts with a 9-byte head: bytes 0-3 the
 * frame's length, head included (u32 little-endian), 4 cmd, 5 result (0 = OK), 6 more-data flag,
 * 7 cmd version, 8 custom cmd; the body follows. writeBytes appends; Protocol.sendPacket stamps
 * bytes 0-6 from the setters. The charset a packet is made with isn't needed here.
 */
package com.yashandb.protocol;

import java.nio.charset.Charset;
import java.util.Arrays;

public class Packet {
    public static final int HEAD_SIZE = 9;

    private byte[] buffer;
    private int size;
    private MsgType cmd;
    private int result;
    private boolean hasMore;

    public Packet(int capacity, Charset charset) {
        this.buffer = new byte[Math.max(capacity, HEAD_SIZE)];
    }

    Packet(byte[] frame) {
        this.buffer = frame;
        this.size = frame.length;
    }

    public void writeBytes(byte[] bytes) {
        if (size + bytes.length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, size + bytes.length));
        }
        System.arraycopy(bytes, 0, buffer, size, bytes.length);
        size += bytes.length;
    }

    /**
     * The frame, head included.
     */
    public byte[] getBuffer() {
        return size == buffer.length ? buffer : Arrays.copyOf(buffer, size);
    }

    public void setCmd(MsgType cmd) {
        this.cmd = cmd;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Writes length, cmd, result and more-data into the head.
     */
    byte[] stamp() {
        byte[] frame = getBuffer();
        for (int i = 0; i < 4; i++) {
            frame[i] = (byte) (size >>> (8 * i));
        }
        frame[4] = (byte) cmd.getCode();
        frame[5] = (byte) result;
        frame[6] = (byte) (hasMore ? 1 : 0);
        return frame;
    }
}
