package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.PacketHead;

import java.nio.charset.Charset;

/**
 * Builds a typed packet from raw bytes. Each ReceivePacketEnum constant supplies its own
 * implementation.
 */
@FunctionalInterface
@Internal
public interface ParsingFunction {

    /**
     * parsing
     *
     * @param bytes    message
     * @param head     head
     * @param sequence sequence
     * @param charset  db char set
     * @return ReceivePacket
     */
    ReceivePacket parsing(byte[] bytes, PacketHead head, long sequence, Charset charset);
}
