/*
 * Builds the checkpoint reply. The keep-alive setter and the two position setters encode into one
 * reused 61-byte array, and getJdbcPacket writes it behind a ReplyCkptType header. Both position
 * setters go through the private setPosition and differ only in the offsets they pass. Unlike the
 * attach and detach packets it holds no charset, since none of its fields carry text.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.protocol.PacketHeadInterface;
import com.melnenex.ystream.result.LogPosition;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.util.CodecUtil;
import com.yashandb.protocol.Packet;

import java.nio.charset.Charset;

@Internal
public final class ReplyCkptPacket extends SendPacket implements ReplyCkptInterface {

    private final byte[] buffer = new byte[LEN];

    @Override
    public Packet getJdbcPacket(Charset charset) {
        Packet res = new Packet(LEN, charset);
        PacketHeadInterface.assembleHead(res, getType(), LEN, buffer);
        res.writeBytes(buffer);
        return res;
    }

    @Override
    public SendPacketEnum getType() {
        return SendPacketEnum.ReplyCkptType;
    }

    @Override
    public void setCkptType(int type) {
        // Every call fails with YstreamUnexpectedException, so callers must not invoke it.
        throw new YstreamUnexpectedException("Not support!");
    }

    @Override
    public void setKeepAlive(boolean keepAlive) {
        // Stored as one byte at offset 10: 1 for true, 0 for false.
        CodecUtil.encodeInt8(keepAlive ? 1 : 0, buffer, KEEP_ALIVE_OFFSET);
    }

    @Override
    public void setLastReceivedPosition(Position position) {
        setPosition(position,
            LAST_RECEIVED_COMMIT_SCN_OFFSET,
            LAST_RECEIVED_INSTANCE_ID_OFFSET,
            LAST_RECEIVED_GROUP_LSN_OFFSET,
            LAST_RECEIVED_GROUP_OFFSET_OFFSET,
            LAST_RECEIVED_BATCH_ROW_ID_OFFSET,
            buffer);
    }

    /**
     * Example: for the applied position the commit SCN lands at 39, instance id at 47, group LSN
     * at 48, group offset at 56 and batch row id at 59.
     */
    private static void setPosition(Position position, int commitScnOffset, int instanceIdOffset,
        int groupLsnOffset,
        int groupOffsetOffset, int batchRowIdOffset, byte[] buffer) {

        // The position, its log position and its commit SCN must all be non-null, as each is
        // dereferenced.
        LogPosition positionLast14bytes = position.getLogPosition();

        CodecUtil.encodeInt64LittleEndian(position.getCommitScn().getScn(), buffer, commitScnOffset);
        // The instance id is already a byte, so it is stored directly without an encoder.
        buffer[instanceIdOffset] = positionLast14bytes.getInstanceId();
        CodecUtil.encodeInt64LittleEndian(positionLast14bytes.getGroupLsn(), buffer, groupLsnOffset);
        CodecUtil.encodeInt24LittleEndian(positionLast14bytes.getGroupOffset(), buffer, groupOffsetOffset);
        CodecUtil.encodeInt16LittleEndian(positionLast14bytes.getBatchRowId(), buffer, batchRowIdOffset);
    }

    @Override
    public void setClientAppliedPosition(Position position) {
        setPosition(position,
            CLIENT_APPLIED_COMMIT_SCN_OFFSET,
            CLIENT_APPLIED_INSTANCE_ID_OFFSET,
            CLIENT_APPLIED_GROUP_LSN_OFFSET,
            CLIENT_APPLIED_GROUP_OFFSET_OFFSET,
            CLIENT_APPLIED_BATCH_ROW_ID_OFFSET,
            buffer);
    }
}
