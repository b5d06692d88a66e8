/*
 * Gives the byte offsets of a begin packet after the 9-byte head: commit scn at 9, xid at 17 and
 * session id at 21. Version 2 adds two flag bytes at 23 and an 8-byte lfn at 25, so LEN is 33.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

@Internal
interface BeginPacketInterface extends BeginInterface {

    /*-----------------------------------
     *            common-params
     *-----------------------------------*/
    int COMMIT_SCN_OFFSET = 9;
    int XID_OFFSET = COMMIT_SCN_OFFSET + COMMIT_SCN_LEN;
    int SESSION_ID_OFFSET = XID_OFFSET + XID_LEN;

    /*-----------------------------------
     *            extra-params
     *-----------------------------------*/
    int TRAN_ADDITIONAL_OFFSET = SESSION_ID_OFFSET + SESSION_ID_LEN;
    int TRAN_ADDITIONAL_LEN = 2;

    int LFN_OFFSET = TRAN_ADDITIONAL_OFFSET + TRAN_ADDITIONAL_LEN;
    int LFN_LEN = 8;

    /*-----------------------------------
     *              meta-params
     *-----------------------------------*/
    /**
     * protocol byte[] len.
     */
    int LEN = LFN_OFFSET + LFN_LEN;

    /**
     * Equals TRAN_ADDITIONAL_OFFSET, so a version 1 packet ends right after the session id.
     */
    int VERSION_1_LEN = 23;

    boolean isBigTxn();

    boolean isEmptyTxn();

    long getLfn();
}
