/*
 * Stand-in for the database's JDBC driver: sends and receives frames on a socket (see Packet for
 * the head).
 */
package com.yashandb.protocol;

import com.yashandb.util.ByteConverter;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.SQLException;

public class Protocol {
    private final DataInputStream in;
    private final OutputStream out;

    public Protocol(Socket socket) throws IOException {
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
    }

    public synchronized void sendPacket(Packet packet) throws SQLException {
        try {
            out.write(packet.stamp());
            out.flush();
        } catch (IOException e) {
            throw new SQLException("Send failed: " + e.getMessage(), "08006", e);
        }
    }

    /**
     * Reads one whole frame. The end of the stream, a read timeout or a broken connection is an
     * SQLException.
     */
    public Packet receivePacket() throws SQLException {
        try {
            byte[] head = new byte[Packet.HEAD_SIZE];
            in.readFully(head);
            long length = ByteConverter.littleEndian(head, 0, 4);
            if (length < Packet.HEAD_SIZE || length > Integer.MAX_VALUE) {
                throw new SQLException("Protocol error, frame length: " + length, "08P01");
            }
            byte[] frame = new byte[(int) length];
            System.arraycopy(head, 0, frame, 0, Packet.HEAD_SIZE);
            in.readFully(frame, Packet.HEAD_SIZE, frame.length - Packet.HEAD_SIZE);
            return new Packet(frame);
        } catch (EOFException e) {
            throw new SQLException("Connection closed by the server.", "08006", e);
        } catch (IOException e) {
            throw new SQLException("Receive failed: " + e.getMessage(), "08006", e);
        }
    }
}
