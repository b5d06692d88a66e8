/*
 * Lays out the attach body as consecutive fields starting at offset 9, each offset being the
 * previous offset plus its length.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.result.Position;

@Internal
interface AttachPacketInterface extends ServerNameInterface {

    int VERSION_OFFSET = 9;
    int VERSION_LEN = 4;

    int SERVER_NAME_OFFSET = VERSION_OFFSET + VERSION_LEN;
    int SERVER_NAME_LEN = 68;

    /**
     * Changing any length shifts every later offset and LEN, and LEN sizes both the buffer and the
     * packet.
     */
    int RESERVED_1_OFFSET = SERVER_NAME_OFFSET + SERVER_NAME_LEN;
    int RESERVED_1_LEN = 8;

    int LAST_COMMIT_SCN_OFFSET = RESERVED_1_OFFSET + RESERVED_1_LEN;
    int LAST_COMMIT_SCN_LEN = 8;

    int LAST_INSTANCE_ID_OFFSET = LAST_COMMIT_SCN_OFFSET + LAST_COMMIT_SCN_LEN;
    int LAST_INSTANCE_ID_LEN = 1;

    int LAST_GROUP_LSN_OFFSET = LAST_INSTANCE_ID_OFFSET + LAST_INSTANCE_ID_LEN;
    int LAST_GROUP_LSN_LEN = 8;

    int LAST_GROUP_OFFSET_OFFSET = LAST_GROUP_LSN_OFFSET + LAST_GROUP_LSN_LEN;
    int LAST_GROUP_OFFSET_LEN = 3;

    int LAST_BATCH_ROW_ID_OFFSET = LAST_GROUP_OFFSET_OFFSET + LAST_GROUP_OFFSET_LEN;
    int LAST_BATCH_ROW_ID_LEN = 2;

    int RESERVED_2_OFFSET = LAST_BATCH_ROW_ID_OFFSET + LAST_BATCH_ROW_ID_LEN;
    int RESERVED_2_LEN = 10;

    /**
     * Works out to 121: version 9–12, server name 13–80, reserved 81–88, commit SCN 89–96,
     * instance id 97, group LSN 98–105, group offset 106–108, batch row id 109–110, reserved
     * 111–120.
     */
    int LEN = RESERVED_2_OFFSET + RESERVED_2_LEN;

    void setVersion(int version);

    void setLastPosition(Position position);
}
