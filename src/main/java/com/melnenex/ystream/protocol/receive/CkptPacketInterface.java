/*
 * Describes the fixed byte layout of a checkpoint packet and the getters that an implementing
 * reader exposes for it. The first four SCN slots are fixed 8-byte fields at offsets 9, 17, 25 and
 * 33. Each later offset is the previous offset plus its length, so widening one field shifts every
 * field after it. The last-sent and client-applied positions share one shape: an 8-byte SCN, a
 * 1-byte instance id, an 8-byte group LSN, a 3-byte group offset and a 2-byte batch row id.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

@Internal
interface CkptPacketInterface {
    int OLDEST_TXN_START_SCN_OFFSET = 9;
    int OLDEST_TXN_START_SCN_LEN = 8;
    int RESTART_SCN_OFFSET = 17;
    int RESTART_SCN_LEN = 8;
    int CAPTURE_SCN_OFFSET = 25;
    int CAPTURE_SCN_LEN = 8;
    int LAST_SEND_POSITION_COMMIT_SCN_OFFSET = 33;
    int LAST_SEND_POSITION_COMMIT_SCN_LEN = 8;
    /**
     * Chained from 33 + 8, so the instance id sits at 41, the group LSN at 42, the group offset at
     * 50 and the batch row id at 53.
     */
    int LAST_SEND_POSITION_INSTANCE_ID_OFFSET = LAST_SEND_POSITION_COMMIT_SCN_OFFSET + LAST_SEND_POSITION_COMMIT_SCN_LEN;
    int LAST_SEND_POSITION_INSTANCE_ID_LEN = 1;
    int LAST_SEND_POSITION_GROUP_LSN_OFFSET = LAST_SEND_POSITION_INSTANCE_ID_OFFSET + LAST_SEND_POSITION_INSTANCE_ID_LEN;
    int LAST_SEND_POSITION_GROUP_LSN_LEN = 8;
    int LAST_SEND_POSITION_GROUP_OFFSET_OFFSET = LAST_SEND_POSITION_GROUP_LSN_OFFSET + LAST_SEND_POSITION_GROUP_LSN_LEN;
    int LAST_SEND_POSITION_GROUP_OFFSET_LEN = 3;
    int LAST_SEND_POSITION_BATCH_ROW_ID_OFFSET = LAST_SEND_POSITION_GROUP_OFFSET_OFFSET + LAST_SEND_POSITION_GROUP_OFFSET_LEN;
    int LAST_SEND_POSITION_BATCH_ROW_ID_LEN = 2;
    /**
     * Starts at 53 + 2 = 55, directly after the last-sent batch row id.
     */
    int CLIENT_APPLIED_POSITION_SCN_OFFSET = LAST_SEND_POSITION_BATCH_ROW_ID_OFFSET + LAST_SEND_POSITION_BATCH_ROW_ID_LEN;
    int CLIENT_APPLIED_POSITION_SCN_LEN = 8;
    int CLIENT_APPLIED_POSITION_INSTANCE_ID_OFFSET = CLIENT_APPLIED_POSITION_SCN_OFFSET + CLIENT_APPLIED_POSITION_SCN_LEN;
    int CLIENT_APPLIED_POSITION_INSTANCE_ID_LEN = 1;
    int CLIENT_APPLIED_POSITION_GROUP_LSN_OFFSET = CLIENT_APPLIED_POSITION_INSTANCE_ID_OFFSET + CLIENT_APPLIED_POSITION_INSTANCE_ID_LEN;
    int CLIENT_APPLIED_POSITION_GROUP_LSN_LEN = 8;
    int CLIENT_APPLIED_POSITION_GROUP_OFFSET_OFFSET = CLIENT_APPLIED_POSITION_GROUP_LSN_OFFSET + CLIENT_APPLIED_POSITION_GROUP_LSN_LEN;
    int CLIENT_APPLIED_POSITION_GROUP_OFFSET_LEN = 3;
    int CLIENT_APPLIED_POSITION_BATCH_ROW_ID_OFFSET = CLIENT_APPLIED_POSITION_GROUP_OFFSET_OFFSET + CLIENT_APPLIED_POSITION_GROUP_OFFSET_LEN;
    int CLIENT_APPLIED_POSITION_BATCH_ROW_ID_LEN = 2;

    /**
     * End of the last described field: 75 + 2 = 77, the byte count from packet start through the
     * client-applied batch row id.
     */
    int LEN = CLIENT_APPLIED_POSITION_BATCH_ROW_ID_OFFSET + CLIENT_APPLIED_POSITION_BATCH_ROW_ID_LEN;


    long getOldestTxnStartScn();

    long getRestartScn();

    long getCaptureScn();

    long getLastSendCommitScn();

    byte getLastSendInstanceId();

    long getLastSendGroupLsn();

    int getLastSendGroupOffset();

    int getLastSendBatchRowId();

    long getClientAppliedCommitScn();

    byte getClientAppliedInstanceId();

    long getClientAppliedGroupLsn();

    int getClientAppliedGroupOffset();

    int getClientAppliedBatchRowId();

    /**
     * Unlike the getters above, these two have no offset constant in this interface.
     */
    long getReceiveCkptTime();

    long getSeq();
}
