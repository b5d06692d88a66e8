/*
 * Gives the layout of a chunk packet after the 9-byte head: head size at 9, type at 10, end flag
 * at 11, a reserved byte at 12, column id at 13, session id at 15, xid at 17, offset at 21, object
 * id at 25, current scn at 33, data length at 41 and the data from 45.
 */
package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

@Internal
interface ChunkPacketInterface {
    /*-----------------------------------
     *          few fields about info
     *-----------------------------------*/
    int HEAD_SIZE_OFFSET = 9;
    int HEAD_SIZE_LEN = 1;

    int TYPE_OFFSET = HEAD_SIZE_OFFSET + HEAD_SIZE_LEN;
    int TYPE_LEN = 1;

    int END_OFFSET = TYPE_OFFSET + TYPE_LEN;
    int END_LEN = 1;

    int RESERVE_OFFSET = END_OFFSET + END_LEN;
    int RESERVE_LEN = 1;

    int COL_ID_OFFSET = RESERVE_OFFSET + RESERVE_LEN;
    int COL_ID_LEN = 2;

    /*-----------------------------------
     *            common-params
     *-----------------------------------*/
    int SESSION_ID_OFFSET = COL_ID_OFFSET + COL_ID_LEN;
    /**
     * Session id and xid reuse the begin packet's field lengths but come in the opposite order.
     */
    int XID_OFFSET = SESSION_ID_OFFSET + BeginInterface.SESSION_ID_LEN;
    int OFFSET_OFFSET = XID_OFFSET + BeginInterface.XID_LEN;
    int OFFSET_LEN = 4;
    int OBJECT_ID_OFFSET = OFFSET_OFFSET + OFFSET_LEN;
    int OBJECT_ID_LEN = 8;

    /**
     * The current scn takes 8 bytes, the same as COMMIT_SCN_LEN.
     */
    int CURR_SCN_OFFSET = OBJECT_ID_OFFSET + OBJECT_ID_LEN;

    /*-----------------------------------
     *        end-params and meta-info
     *-----------------------------------*/
    int SIZE_LEN_OFFSET = CURR_SCN_OFFSET + BeginInterface.COMMIT_SCN_LEN;
    int SIZE_LEN_LEN = 4;
    int DATA_OFFSET = SIZE_LEN_OFFSET + SIZE_LEN_LEN;

    int getHeadSize();

    byte getChunkType();

    boolean isEnd();

    int getColId();

    long getObjectId();

    long getOffset();

    long getCurrScn();

    long getChunkSize();

    byte[] getData();

    int getXid();

    int getSessionId();
}
