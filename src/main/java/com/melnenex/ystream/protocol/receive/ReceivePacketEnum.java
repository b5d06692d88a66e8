package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.PacketHead;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Packet type
 */
@Internal
public enum ReceivePacketEnum {

    /**
     * reply type
     */
    AttachReplyType(2, (data, head, sequence, charset) -> new AttachReplyPacket(data)),

    /**
     * dml statement
     */
    DmlPacketType(4, (data, head, sequence, charset) -> new DmlPacket(data, head.getSize())),

    /**
     * large table data chunk
     */
    ChunkPacketType(5, (data, head, sequence, charset) -> new ChunkPacket(data, head.getSize())),

    /**
     * DDL statement
     */
    DdlPacketType(6, (data, head, sequence, charset) -> new DdlPacket(data, head.getSize(), charset)),

    /**
     * metadata
     */
    MetadataPacketType(7, (data, head, sequence, charset) -> new MetadataPacket(data, head.getSize(), charset)),

    /**
     * log position
     */
    CkptPacketType(8, (data, head, sequence, charset) -> new CkptPacket(data, sequence)),

    /**
     * heart beat
     */
    HeartBeatType(10, (data, head, sequence, charset) -> new HeartbeatPacket(data)),

    /**
     * transaction begin
     */
    BeginPacketType(30, (data, head, sequence, charset) -> new BeginPacket(data)),

    /**
     * transaction commit
     */
    EndPacketType(31, (data, head, sequence, charset) -> new EndPacket(data));

    /**
     * Cached copy, so values() does not allocate a new array when the lookup map is filled.
     */
    private final static ReceivePacketEnum[] VALUES = values();

    private final static Map<Integer, ReceivePacketEnum> PACKET_ENUM_MAP = new HashMap<>(VALUES.length);

    /**
     * function of unpacking
     */
    private final ParsingFunction parsingFunction;

    /**
     * Packet type from Dbsync
     */
    private final int logicLogCmd;

    static {
        for (ReceivePacketEnum value : VALUES) {
            // Command codes must be unique; a duplicate code would silently replace the earlier
            // constant in the map.
            PACKET_ENUM_MAP.put(value.logicLogCmd, value);
        }
    }

    /**
     * get type by its log cmd
     *
     * @param cmd Packet type
     * @return PacketType
     */
    public static ReceivePacketEnum getPacketType(int cmd) {
        // Returns null for an unknown command code, so callers must handle a missing type.
        return PACKET_ENUM_MAP.get(cmd);
    }

    ReceivePacketEnum(int logicLogCmd, ParsingFunction parsingFunction) {
        this.logicLogCmd = logicLogCmd;
        this.parsingFunction = parsingFunction;
    }

    /**
     * get function of unpacking
     *
     * @return ParsingFunction
     */
    public ParsingFunction getParsingFunction() {
        return parsingFunction;
    }
}
