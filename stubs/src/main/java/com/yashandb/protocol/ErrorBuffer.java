/*
 * Stand-in for the database's JDBC driver: the body of an error frame, an i32 little-endian error
 * code and then the message to the end of the frame.
 */
package com.yashandb.protocol;

import com.yashandb.util.ByteConverter;

import java.nio.charset.Charset;

public class ErrorBuffer {
    private final int errorCode;
    private final String errorMsg;

    public ErrorBuffer(Packet packet, Charset charset) {
        byte[] frame = packet.getBuffer();
        int at = Packet.HEAD_SIZE;
        errorCode = (int) ByteConverter.littleEndian(frame, at, 4);
        errorMsg = new String(frame, at + 4, frame.length - at - 4, charset);
    }

    /**
     * An error frame for the command, with the given code and message.
     */
    public static Packet encode(MsgType cmd, int code, String message, Charset charset) {
        byte[] text = message.getBytes(charset);
        byte[] body = new byte[Packet.HEAD_SIZE + 4 + text.length];
        for (int i = 0; i < 4; i++) {
            body[Packet.HEAD_SIZE + i] = (byte) (code >>> (8 * i));
        }
        System.arraycopy(text, 0, body, Packet.HEAD_SIZE + 4, text.length);
        Packet packet = new Packet(body.length, charset);
        packet.writeBytes(body);
        packet.setCmd(cmd);
        packet.setResult(1);
        return packet;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
