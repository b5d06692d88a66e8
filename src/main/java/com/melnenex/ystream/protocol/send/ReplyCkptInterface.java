/*
 * Defines the checkpoint reply layout, 61 bytes in total. It carries a type byte, a keep-alive
 * flag and two 22-byte positions: the last one received and the one the client has applied.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.result.Position;

@Internal
public interface ReplyCkptInterface {
    /**
     * No setter in ReplyCkptPacket writes this byte, so it stays zero.
     */
    int TYPE_OFFSET = 9;
    int TYPE_LEN = 1;

    int KEEP_ALIVE_OFFSET = TYPE_OFFSET + TYPE_LEN;
    int KEEP_ALIVE_LEN = 1;

    int RESERVE_1_OFFSET = KEEP_ALIVE_OFFSET + KEEP_ALIVE_LEN;
    int RESERVE_1_LEN = 6;

    /**
     * The received position takes bytes 17–38: commit SCN 17–24, instance id 25, group LSN 26–33,
     * group offset 34–36, batch row id 37–38.
     */
    int LAST_RECEIVED_COMMIT_SCN_OFFSET = RESERVE_1_OFFSET + RESERVE_1_LEN;
    int LAST_RECEIVED_COMMIT_SCN_LEN = 8;

    int LAST_RECEIVED_INSTANCE_ID_OFFSET = LAST_RECEIVED_COMMIT_SCN_OFFSET + LAST_RECEIVED_COMMIT_SCN_LEN;
    int LAST_RECEIVED_INSTANCE_ID_LEN = 1;

    int LAST_RECEIVED_GROUP_LSN_OFFSET = LAST_RECEIVED_INSTANCE_ID_OFFSET + LAST_RECEIVED_INSTANCE_ID_LEN;
    int LAST_RECEIVED_GROUP_LSN_LEN = 8;

    int LAST_RECEIVED_GROUP_OFFSET_OFFSET = LAST_RECEIVED_GROUP_LSN_OFFSET + LAST_RECEIVED_GROUP_LSN_LEN;
    int LAST_RECEIVED_GROUP_OFFSET_LEN = 3;

    int LAST_RECEIVED_BATCH_ROW_ID_OFFSET = LAST_RECEIVED_GROUP_OFFSET_OFFSET + LAST_RECEIVED_GROUP_OFFSET_LEN;
    int LAST_RECEIVED_BATCH_ROW_ID_LEN = 2;

    /**
     * The applied position repeats the same 22-byte shape at 39–60, so one routine can write both
     * when given different offsets.
     */
    int CLIENT_APPLIED_COMMIT_SCN_OFFSET = LAST_RECEIVED_BATCH_ROW_ID_OFFSET + LAST_RECEIVED_BATCH_ROW_ID_LEN;
    int CLIENT_APPLIED_COMMIT_SCN_LEN = 8;

    int CLIENT_APPLIED_INSTANCE_ID_OFFSET = CLIENT_APPLIED_COMMIT_SCN_OFFSET + CLIENT_APPLIED_COMMIT_SCN_LEN;
    int CLIENT_APPLIED_INSTANCE_ID_LEN = 1;

    int CLIENT_APPLIED_GROUP_LSN_OFFSET = CLIENT_APPLIED_INSTANCE_ID_OFFSET + CLIENT_APPLIED_INSTANCE_ID_LEN;
    int CLIENT_APPLIED_GROUP_LSN_LEN = 8;

    int CLIENT_APPLIED_GROUP_OFFSET_OFFSET = CLIENT_APPLIED_GROUP_LSN_OFFSET + CLIENT_APPLIED_GROUP_LSN_LEN;
    int CLIENT_APPLIED_GROUP_OFFSET_LEN = 3;

    int CLIENT_APPLIED_BATCH_ROW_ID_OFFSET = CLIENT_APPLIED_GROUP_OFFSET_OFFSET + CLIENT_APPLIED_GROUP_OFFSET_LEN;
    int CLIENT_APPLIED_BATCH_ROW_ID_LEN = 2;

    /**
     * Sums to 61, which sizes both the reply buffer and the packet built from it.
     */
    int LEN = CLIENT_APPLIED_BATCH_ROW_ID_OFFSET + CLIENT_APPLIED_BATCH_ROW_ID_LEN;

    /**
     * Set ckpt type is not supported for now.
     *
     * @param type ckpt type
     */
    void setCkptType(int type);

    /**
     * Set keep alive flag in message,
     *
     * @param keepAlive if is keep alive message
     */
    void setKeepAlive(boolean keepAlive);

    /**
     * Set client last position that has been received.
     *
     * @param position last received position
     */
    void setLastReceivedPosition(Position position);

    /**
     * Set client has applied position.
     *
     * @param position applied position
     */
    void setClientAppliedPosition(Position position);
}
