/*
 * Holds a fixed 137-byte heartbeat and exposes its timestamp, decoded once in the constructor,
 * either as raw microseconds or as a local date-time.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.util.CodecUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

@Internal
public class HeartbeatPacket extends ReceivePacket implements HeartbeatPacketInterface {

    private final byte[] msgRef;

    private final long timestamp;

    /**
     * Captured once at class initialisation, so later changes to the JVM default zone are not
     * seen.
     */
    private final static ZoneId zoneId = ZoneId.systemDefault();

    HeartbeatPacket(byte[] msgRef) {
        if (msgRef.length != LEN) {
            throw new YstreamUnexpectedException(String.format("Protocol length error, msgRef len: %d, HeartbeatInterface.LEN: %d", msgRef.length, LEN));
        }
        this.msgRef = msgRef;
        this.timestamp = CodecUtil.decodeInt64LittleEndian(msgRef, TIMESTAMP_OFFSET);
    }

    @Override
    public long getTimeStamp() {
        return timestamp;
    }

    @Override
    public LocalDateTime getLocalDateTime() {
        // Microseconds are divided down to milliseconds and the remainder is dropped, so 1,999
        // microseconds becomes 1 ms.
        return Instant.ofEpochMilli(timestamp / 1000).atZone(zoneId).toLocalDateTime();
    }

    @Override
    public long getPacketSize() {
        return LEN;
    }

    @Override
    public ReceivePacketEnum getType() {
        return ReceivePacketEnum.HeartBeatType;
    }

}
