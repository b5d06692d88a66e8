/*
 * Lays out an attach reply after its 9-byte head: version at 9–12, status at 13, flag byte at 14
 * and 30 reserved bytes at 15–44, so a full reply is 45 bytes.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

@Internal
public interface AttachReplyPacketInterface {

    int SERVER_VERSION_OFFSET = 9;
    int SERVER_VERSION_LEN = 4;

    int STATUS_OFFSET = SERVER_VERSION_OFFSET + SERVER_VERSION_LEN;
    int STATUS_LEN = 1;

    int BIT_FIELD_OFFSET = STATUS_OFFSET + STATUS_LEN;
    int BIT_FIELD_LEN = 1;

    int RESERVE_OFFSET = BIT_FIELD_OFFSET + BIT_FIELD_LEN;
    int RESERVE_LEN = 30;

    byte IS_MYSQL_FLAG_MASK = 0x01;

    int getVersion();

    byte status();

    boolean getIsMysqlMode();
}
