/*
 * Places the 68-byte server name right after the 9-byte lead, giving a 77-byte body.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;

@Internal
interface DetachPacketInterface extends ServerNameInterface {

    int SERVER_NAME_OFFSET = 9;
    int SERVER_NAME_LEN = 68;

    int LEN = SERVER_NAME_OFFSET + SERVER_NAME_LEN;
}
