/*
 * Reads the fields of an attach reply from its raw bytes each time they are asked for. The server
 * version is a little-endian 32-bit int, the status is one byte and mysql mode is one bit of a
 * flag byte, all at offsets fixed by the interface.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.util.CodecUtil;

@Internal
public class AttachReplyPacket extends ReceivePacket implements AttachReplyPacketInterface {
    private final byte[] msgRef;

    /**
     * constructor.
     *
     * @param msgRef one packet byte[].
     */
    public AttachReplyPacket(final byte[] msgRef) {
        this.msgRef = msgRef;
    }

    @Override
    public long getPacketSize() {
        return msgRef.length;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.BeginPacketType;
    }

    /**
     * server version.
     *
     * @return server version.
     */
    @Override
    public int getVersion() {
        return CodecUtil.decodeInt32LittleEndian(msgRef, SERVER_VERSION_OFFSET);
    }

    /**
     * attach reply status.
     *
     * @return attach reply status byte.
     */
    @Override
    public byte status() {
        return CodecUtil.decodeInt8(msgRef[STATUS_OFFSET]);
    }

    @Override
    public boolean getIsMysqlMode() {
        // Only the lowest bit of the flag byte at offset 14 counts; the other bits are ignored.
        return (msgRef[BIT_FIELD_OFFSET] & IS_MYSQL_FLAG_MASK) != 0;
    }
}
