/*
 * Wraps the bytes of a transaction-begin packet and decodes its fields from fixed offsets each
 * time they are read. The constructor picks the layout from the array length, and each extra field
 * checks that layout. Version 1 carries only commit scn, xid and session id, so for it both flags
 * read false and the lfn reads NOT_SUPPORT_LFN.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.result.YstreamXactBegin;
import com.melnenex.ystream.util.CodecUtil;

@Internal
public final class  BeginPacket extends ReceivePacket implements BeginPacketInterface {
    private final int version;
    private final byte[] msgRef;

    public BeginPacket(final byte[] msgRef) {
        // Exactly 23 bytes means version 1. Fewer than 23, or 24 to 32, throws. 33 or more is read
        // as version 2, and any extra bytes are ignored.
        if (msgRef.length == VERSION_1_LEN) {
            this.version = 1;
        } else if (msgRef.length < LEN) {
            throw new YstreamUnexpectedException(String.format("Protocol length error, msgRef len: %d, BeginPacket.LEN: %d", msgRef.length, LEN));
        } else {
            this.version = 2;
        }
        this.msgRef = msgRef;
    }

    @Override
    public long getPacketSize() {
        // A version 1 packet is VERSION_1_LEN bytes long.
        return version == 1 ? VERSION_1_LEN : LEN;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.BeginPacketType;
    }

    @Override
    public long getCommitScn() {
        return CodecUtil.decodeInt64LittleEndian(msgRef, COMMIT_SCN_OFFSET);
    }

    @Override
    public int getXid() {
        return CodecUtil.decodeInt32LittleEndian(msgRef, XID_OFFSET);
    }

    @Override
    public int getSessionId() {
        return CodecUtil.decodeInt16LittleEndian(msgRef, SESSION_ID_OFFSET);
    }

    @Override
    public boolean isBigTxn() {
        // Flags come from the byte at offset 23, at bit index 0 for a big transaction and index 1
        // for an empty one, as CodecUtil numbers the bits.
        return version != 1 && CodecUtil.bitDecodeToBoolParaLittleEndian(msgRef[TRAN_ADDITIONAL_OFFSET], 0);
    }

    @Override
    public boolean isEmptyTxn() {
        return version != 1 && CodecUtil.bitDecodeToBoolParaLittleEndian(msgRef[TRAN_ADDITIONAL_OFFSET], 1);
    }

    @Override
    public long getLfn() {
        return version == 1 ? YstreamXactBegin.NOT_SUPPORT_LFN : CodecUtil.decodeUint16LittleEndian(msgRef, LFN_OFFSET);
    }
}
