/*
 * Builds the detach request. setServerName encodes the name into a 77-byte array at offset 9, and
 * getJdbcPacket writes that array behind a DetachPacketType header. As with attach, setCharset
 * only affects names set after it, since encoding happens inside setServerName.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.protocol.PacketHeadInterface;
import com.melnenex.ystream.util.CodecUtil;
import com.yashandb.protocol.Packet;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@Internal
public final class DetachPacket extends SendPacket implements DetachPacketInterface {

    private final byte[] buffer = new byte[LEN];
    private Charset charset = StandardCharsets.UTF_8;

    @Override
    public void setServerName(String serverName) {
        // Copies exactly 68 bytes, so the encoded name must be at least that long.
        byte[] serverNameBytes = CodecUtil.encodeFixedLengthString(serverName, charset, SERVER_NAME_LEN, YstreamConfig.SERVER_NAME_MAX_LEN);
        System.arraycopy(serverNameBytes, 0, buffer, SERVER_NAME_OFFSET, SERVER_NAME_LEN);
    }

    @Override
    public Packet getJdbcPacket(Charset charset) {
        Packet res = new Packet(121, charset);
        PacketHeadInterface.assembleHead(res, getType(), 121, buffer);
        res.writeBytes(buffer);
        return res;
    }

    @Override
    public SendPacketEnum getType() {
        return SendPacketEnum.DetachPacketType;
    }

    @Override
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

}
