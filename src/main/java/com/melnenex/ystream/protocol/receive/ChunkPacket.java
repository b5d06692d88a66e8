/*
 * Wraps one chunk packet and decodes each header field from a fixed little-endian offset on every
 * call. The size given to the constructor is reported as the packet size and is not taken from the
 * array length.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.util.CodecUtil;

@Internal
public final class ChunkPacket extends ReceivePacket implements ChunkPacketInterface {

    private final byte[] msgRef;
    private final long size;

    public ChunkPacket(final byte[] msgRef, long size) {
        this.msgRef = msgRef;
        this.size = size;
    }

    @Override
    public long getPacketSize() {
        return size;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.ChunkPacketType;
    }


    @Override
    public int getHeadSize() {
        // The head-size byte is read unsigned, so 0xFF gives 255.
        return CodecUtil.decodeUint8(msgRef[HEAD_SIZE_OFFSET]);
    }

    @Override
    public byte getChunkType() {
        return msgRef[TYPE_OFFSET];
    }

    @Override
    public boolean isEnd() {
        // Any nonzero byte at the end offset marks the last chunk.
        return msgRef[END_OFFSET] != 0;
    }

    @Override
    public int getColId() {
        return CodecUtil.decodeUint16LittleEndian(msgRef, COL_ID_OFFSET);
    }

    @Override
    public long getObjectId() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, OBJECT_ID_OFFSET);
    }

    @Override
    public long getOffset() {
        // The 32-bit offset is returned unsigned in a long, so it never comes out negative.
        return CodecUtil.decodeUint32LittleEndian(msgRef, OFFSET_OFFSET);
    }

    @Override
    public long getCurrScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CURR_SCN_OFFSET);
    }

    @Override
    public long getChunkSize() {
        return CodecUtil.decodeUint32LittleEndian(msgRef, SIZE_LEN_OFFSET);
    }

    /**
     * Copies chunkSize bytes starting at offset 45. A size above Integer.MAX_VALUE throws a
     * protocol error, and a size that runs past the array end makes arraycopy throw.
     */
    @Override
    public byte[] getData() {
        final long chunkSize = getChunkSize();
        if (chunkSize > Integer.MAX_VALUE) {
            throw new YstreamUnexpectedException("Protocol error, chunkSize too large.");
        }
        final int resChunkSize = (int) chunkSize;
        final byte[] res = new byte[resChunkSize];
        System.arraycopy(msgRef, DATA_OFFSET, res, 0, resChunkSize);
        return res;
    }

    @Override
    public int getXid() {
        return CodecUtil.decodeInt32LittleEndian(msgRef, XID_OFFSET);
    }

    @Override
    public int getSessionId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, SESSION_ID_OFFSET);
    }


}
