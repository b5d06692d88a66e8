/*
 * Byte layout of a heartbeat: an 8-byte timestamp at offset 9, followed by 120 reserved bytes.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

import java.time.LocalDateTime;

@Internal
public interface HeartbeatPacketInterface {

    int TIMESTAMP_OFFSET = 9;

    int TIMESTAMP_LEN = 8;

    int RESERVED_OFFSET = TIMESTAMP_OFFSET + TIMESTAMP_LEN;

    int RESERVED_LEN = 120;

    /**
     * Total length is 9 + 8 + 120 = 137 bytes.
     */
    int LEN = RESERVED_OFFSET + RESERVED_LEN;

    /**
     * @return timestamp in microseconds
     */
    long getTimeStamp();

    /**
     * @return local date time
     */
    LocalDateTime getLocalDateTime();

}
