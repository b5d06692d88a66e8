/*
 * Builds the attach request body as a 121-byte array that is reused across calls. Each setter
 * encodes one field straight into that array at the offsets from AttachPacketInterface, and
 * getJdbcPacket writes the current contents behind a header of type AttachPacketType. Setters can
 * run in any order and can be repeated, each overwriting only its own bytes. Fields never set, and
 * both reserved regions, stay zero. The server name is encoded with the charset held when
 * setServerName runs, so setCharset must come first for a non-UTF-8 name.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.protocol.PacketHeadInterface;
import com.melnenex.ystream.result.LogPosition;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.util.CodecUtil;
import com.yashandb.protocol.Packet;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@Internal
public final class AttachPacket extends SendPacket implements AttachPacketInterface {

    /**
     * Zero-filled on creation; no setter writes below offset 9, and the whole array goes to
     * assembleHead before its bytes are written out.
     */
    private final byte[] buffer = new byte[LEN];

    private Charset charset = StandardCharsets.UTF_8;

    @Override
    public Packet getJdbcPacket(Charset charset) {
        Packet res = new Packet(LEN, charset);
        PacketHeadInterface.assembleHead(res, getType(), LEN, buffer);
        res.writeBytes(buffer);
        return res;
    }

    @Override
    public SendPacketEnum getType() {
        return SendPacketEnum.AttachPacketType;
    }

    @Override
    public void setVersion(int version) {
        CodecUtil.encodeInt32LittleEndian(version, buffer, VERSION_OFFSET);
    }

    @Override
    public void setServerName(String serverName) {
        // arraycopy takes exactly 68 bytes, so the encoded array must be at least that long or an
        // index exception is thrown; the charset argument of getJdbcPacket plays no part here.
        byte[] serverNameBytes = CodecUtil.encodeFixedLengthString(serverName, charset, SERVER_NAME_LEN, YstreamConfig.SERVER_NAME_MAX_LEN);
        System.arraycopy(serverNameBytes, 0, buffer, SERVER_NAME_OFFSET, SERVER_NAME_LEN);
    }

    @Override
    public void setLastPosition(Position position) {

        // A position fills 22 bytes, offsets 89 to 110: 8 for the commit SCN, then 14 for the log
        // position (1 instance id, 8 group LSN, 3 group offset, 2 batch row id).
        LogPosition positionLast14bytes = position.getLogPosition();

        CodecUtil.encodeInt64LittleEndian(position.getCommitScn().getScn(), buffer, LAST_COMMIT_SCN_OFFSET);
        CodecUtil.encodeInt8(positionLast14bytes.getInstanceId(), buffer, LAST_INSTANCE_ID_OFFSET);
        CodecUtil.encodeInt64LittleEndian(positionLast14bytes.getGroupLsn(), buffer, LAST_GROUP_LSN_OFFSET);
        CodecUtil.encodeInt24LittleEndian(positionLast14bytes.getGroupOffset(), buffer, LAST_GROUP_OFFSET_OFFSET);
        CodecUtil.encodeInt16LittleEndian(positionLast14bytes.getBatchRowId(), buffer, LAST_BATCH_ROW_ID_OFFSET);
    }

    @Override
    public void setCharset(Charset charset) {
        this.charset = charset;
    }
}
