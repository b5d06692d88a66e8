package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

/**
 * Layout of the optional transaction blocks that follow the fixed DML header at byte 47.
 */
@Internal
interface DmlPacketExtraInterface extends BeginInterface, EndInterface {

    //---------------------------------------------------------------
    //   List of Historical Transactions | offset: mgs + 47
    //---------------------------------------------------------------
    int EXTRA_OR_DML_MSG_OFFSET = 47;


    //---------------------------------------------------------------
    //   ystream_commit_scn        : UINT64
    //   xid                       : UINT32
    //   session_id                : UINT16
    //---------------------------------------------------------------
    int COMMIT_SCN_OFFSET = EXTRA_OR_DML_MSG_OFFSET;

    /**
     * 47 plus the 8-byte commit scn.
     */
    int XID_OFFSET = 55;

    /**
     * 55 plus the 4-byte xid.
     */
    int SESSION_ID_OFFSET = 59;

    /**
     * Size of the start block: 8 + 4 + 2 = 14 bytes.
     */
    int LEN = 14;

    /**
     * Compared against the raw TXN flag byte at offset 11.
     */
    int TXN_FLAG_FIRST_DML = 0;

    int TXN_FLAG_LAST_DML = 1;

    /**
     * @return if this dml packet is the first of Transactions List
     */
    boolean isFirstDml();

    /**
     * @return if this dml packet is the last of Transactions List
     */
    boolean isLastDml();

}
