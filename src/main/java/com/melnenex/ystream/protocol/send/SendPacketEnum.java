/*
 * Numbers each outgoing packet kind with the codes 1, 3 and 9; getType hands the constant to
 * assembleHead together with the body.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;

@Internal
public enum SendPacketEnum {

    AttachPacketType(1),
    DetachPacketType(3),
    ReplyCkptType(9);

    private final int code;

    SendPacketEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
