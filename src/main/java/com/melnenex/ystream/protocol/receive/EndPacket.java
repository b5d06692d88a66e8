/*
 * Wraps a fixed-size end packet and reads its four position fields (instance id, group LSN, group
 * offset, batch row id) straight from the byte array at the offsets in EndPacketInterface.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.util.CodecUtil;

@Internal
public final class EndPacket extends ReceivePacket implements EndPacketInterface {

    private final byte[] msgRef;

    public EndPacket(byte[] msgRef) {
        // Only arrays of exactly 23 bytes (9 + 1 + 8 + 3 + 2) are accepted, so every getter's
        // fixed offset stays in bounds.
        if (msgRef.length != LEN) {
            throw new YstreamUnexpectedException(String.format("Protocol length error, msgRef len: %d, EndPacketInterface.LEN: %d", msgRef.length, LEN));
        }
        this.msgRef = msgRef;
    }

    @Override
    public long getPacketSize() {
        // Returns the fixed length, which the constructor has already made equal to the array
        // length.
        return LEN;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.EndPacketType;
    }

    @Override
    public byte getInstanceId() {
        return msgRef[INSTANCE_ID_OFFSET];
    }

    @Override
    public long getGroupLsn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, GROUP_LSN_OFFSET);
    }

    @Override
    public int getGroupOffset() {
        return CodecUtil.decodeInt24LittleEndian(msgRef, GROUP_OFFSET_OFFSET);
    }

    @Override
    public int getBatchRowId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, BATCH_ROW_ID_OFFSET);
    }

}
