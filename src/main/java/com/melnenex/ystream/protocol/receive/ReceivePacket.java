package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.YstreamPacket;

/**
 * packet type From DbSync
 */
@Internal
public abstract class ReceivePacket implements YstreamPacket {

    /**
     * get packet size
     *
     * @return packet size
     */
    public abstract long getPacketSize();

    /**
     * get packet type
     *
     * @return packet type
     */
    public abstract ReceivePacketEnum getType();
}
