/*
 * Fixed offsets of an end packet's fields, starting at byte 9; together with the shared lengths
 * they total 23 bytes.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

@Internal
interface EndPacketInterface extends EndInterface {

    int INSTANCE_ID_OFFSET = 8 + 1;
    int GROUP_LSN_OFFSET = INSTANCE_ID_OFFSET + INSTANCE_ID_LEN;
    int GROUP_OFFSET_OFFSET = GROUP_LSN_OFFSET + GROUP_LSN_LEN;
    int BATCH_ROW_ID_OFFSET = GROUP_OFFSET_OFFSET + GROUP_OFFSET_LEN;

    int LEN = BATCH_ROW_ID_OFFSET + BATCH_ROW_ID_LEN;

}
