package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.result.DmlType;
import com.melnenex.ystream.result.YstreamColumn;

/**
 * Fixed DML header layout, in little-endian byte order. Type is at 10, txn flag at 11, object id
 * at 13, ssn at 21, curr scn at 25, curr instance at 33, curr group lsn at 34, curr group offset
 * at 42 and batch row id at 45. The header ends at 47, which is where EXTRA_OR_DML_MSG_OFFSET
 * begins.
 */
@Internal
interface DmlPacketInterface extends DmlPacketExtraInterface {

    //---------------------------------------------------------------
    //   |--------------|----------|--------------|---------------|
    //   | HEAD LEN (1) | TYPE (1) | TXN FLAG (1) | RESERVE_1 (1) |
    //   |--------------|----------|--------------|---------------|
    //---------------------------------------------------------------
    int HEAD_SIZE_OFFSET = 9;
    int HEAD_SIZE_LEN = 1;

    int TYPE_OFFSET = HEAD_SIZE_OFFSET + HEAD_SIZE_LEN;
    int TYPE_LEN = 1;

    int TXN_OFFSET = TYPE_OFFSET + TYPE_LEN;
    int TXN_LEN = 1;

    int RESERVE_1_OFFSET = TXN_OFFSET + TXN_LEN;
    int RESERVE_1_LEN = 1;


    // -----------------------------------------
    // OBJECT_ID(8b)|ssn(4)|curr_scn(8b)|currInstanceId(1b)|currGroupLsn(8b)|
    //      8b    |  4b   |    8b      |  1b             |   8b          |
    // -----------------------------------------
    // currGroupOffset(3b)|currBatchRowId(2b)
    //         3b         |       2b
    // -----------------------------------------
    int OBJECT_ID_OFFSET = RESERVE_1_OFFSET + RESERVE_1_LEN;
    int OBJECT_ID_LEN = 8;

    int SSN_OFFSET = OBJECT_ID_OFFSET + OBJECT_ID_LEN;
    int SSN_LEN = 4;

    int CURR_SCN_OFFSET = SSN_OFFSET + SSN_LEN;
    int CURR_SCN_LEN = 8;

    int CURR_INSTANCE_OFFSET = CURR_SCN_OFFSET + CURR_SCN_LEN;
    int CURR_INSTANCE_ID_LEN = 1;

    int CURR_GROUP_LSN_OFFSET = CURR_INSTANCE_OFFSET + CURR_INSTANCE_ID_LEN;
    int CURR_GROUP_LSN_LEN = 8;

    int CURR_GROUP_OFFSET_OFFSET = CURR_GROUP_LSN_OFFSET + CURR_GROUP_LSN_LEN;
    int CURR_GROUP_OFFSET_LEN = 3;

    int CURR_BATCH_ROW_ID_OFFSET = CURR_GROUP_OFFSET_OFFSET + CURR_GROUP_OFFSET_LEN;
    int CURR_BATCH_ROW_ID_LEN = 2;

    /**
     * @return Head Size
     */
    int getHeadSize();

    /**
     * @return dml type
     */
    DmlType getDmlType();

    /**
     * @return txn flag
     */
    byte getTxnFlag();

    /**
     * @return object id
     */
    long getObjectId();


    /**
     * @return ssn
     */
    long getSsn();

    /**
     * @return get curr scn
     */
    long getCurrScn();


    /**
     * For INSERT and UPDATE operation, the new row data
     *
     * @return the new values of row
     */
    YstreamColumn[] getNewValues();

    /**
     * For UPDATE and DELETE operation, the old row data
     *
     * @return the old values of row
     */
    YstreamColumn[] getOldValues();

    /**
     * @return current instance id
     */
    byte getCurrInstanceId();

    /**
     * @return group lsn
     */
    long getCurrGroupLsn();

    /**
     * @return group offset
     */
    int getCurrGroupOffset();

    /**
     * @return batch row id
     */
    int getCurBatchRowId();

}
