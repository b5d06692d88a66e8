/*
 * Common base for outgoing packets: each subclass reports its type and turns its own byte layout
 * into a driver Packet for the given charset.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.YstreamPacket;
import com.yashandb.protocol.Packet;

import java.nio.charset.Charset;

@Internal
public abstract class SendPacket implements YstreamPacket {

    public abstract Packet getJdbcPacket(Charset charset);

    public abstract SendPacketEnum getType();
}
