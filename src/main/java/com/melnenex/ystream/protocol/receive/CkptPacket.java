/*
 * Holds one checkpoint packet whose length must equal LEN exactly and records the local wall-clock
 * time when it is built. Its accessors decode the oldest transaction start scn, the restart scn,
 * the capture scn and two positions on demand. Each position is read as a commit scn, an instance
 * id byte, a group lsn, a 24-bit group offset and a 16-bit batch row id. One position is the last
 * one sent, the other the client-applied one.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.util.CodecUtil;

@Internal
public final class CkptPacket extends ReceivePacket implements CkptPacketInterface {
    private final byte[] msgRef;
    private final long receiveCkptTime;
    private final long seq;

    public CkptPacket(final byte[] msgRef, long seq) {
        this.seq = seq;

        // Any length other than LEN throws, so the accessors can read their offsets without
        // further bounds checks.
        if (msgRef.length != LEN) {
            throw new YstreamUnexpectedException(String.format("Protocol length error, msgRef len: %d, CkptPacketInterface.LEN: %d", msgRef.length, LEN));
        }
        this.msgRef = msgRef;
        // Milliseconds since the epoch at construction, so it is the local time of parsing and not
        // a value from the wire.
        receiveCkptTime = System.currentTimeMillis();
    }

    @Override
    public long getPacketSize() {
        // Always LEN, because the constructor accepts no other length.
        return LEN;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.CkptPacketType;
    }


    @Override
    public long getOldestTxnStartScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, OLDEST_TXN_START_SCN_OFFSET);
    }

    @Override
    public long getRestartScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, RESTART_SCN_OFFSET);
    }

    @Override
    public long getCaptureScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CAPTURE_SCN_OFFSET);
    }

    @Override
    public long getLastSendCommitScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, LAST_SEND_POSITION_COMMIT_SCN_OFFSET);
    }

    @Override
    public byte getLastSendInstanceId() {
        return msgRef[LAST_SEND_POSITION_INSTANCE_ID_OFFSET];
    }

    @Override
    public long getLastSendGroupLsn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, LAST_SEND_POSITION_GROUP_LSN_OFFSET);
    }

    @Override
    public int getLastSendGroupOffset() {
        // The group offset takes three bytes, so its values span only 24 bits.
        return CodecUtil.decodeInt24LittleEndian(msgRef, LAST_SEND_POSITION_GROUP_OFFSET_OFFSET);
    }

    @Override
    public int getLastSendBatchRowId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, LAST_SEND_POSITION_BATCH_ROW_ID_OFFSET);
    }

    @Override
    public long getClientAppliedCommitScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CLIENT_APPLIED_POSITION_SCN_OFFSET);
    }

    @Override
    public byte getClientAppliedInstanceId() {
        // Instance ids are returned as raw signed bytes.
        return msgRef[CLIENT_APPLIED_POSITION_INSTANCE_ID_OFFSET];
    }

    @Override
    public long getClientAppliedGroupLsn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, CLIENT_APPLIED_POSITION_GROUP_LSN_OFFSET);
    }

    @Override
    public int getClientAppliedGroupOffset() {
        return CodecUtil.decodeInt24LittleEndian(msgRef, CLIENT_APPLIED_POSITION_GROUP_OFFSET_OFFSET);
    }

    @Override
    public int getClientAppliedBatchRowId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, CLIENT_APPLIED_POSITION_BATCH_ROW_ID_OFFSET);
    }

    @Override
    public long getReceiveCkptTime() {
        return receiveCkptTime;
    }

    @Override
    public long getSeq() {
        return seq;
    }


}
