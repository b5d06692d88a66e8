package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

/**
 * Field sizes shared by EndPacket and the last-DML block. Each implementer supplies its own
 * offsets.
 */
@Internal
interface EndInterface {
    int INSTANCE_ID_LEN = 1;
    int GROUP_LSN_LEN = 8;
    int GROUP_OFFSET_LEN = 3;
    /**
     * These four fields total 14 bytes.
     */
    int BATCH_ROW_ID_LEN = 2;

    /**
     * @return instance id
     */
    byte getInstanceId();

    /**
     * @return group lsn
     */
    long getGroupLsn();

    /**
     * @return group offset
     */
    int getGroupOffset();

    /**
     * @return batch row id
     */
    int getBatchRowId();

}
