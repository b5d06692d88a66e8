package com.melnenex.ystream.protocol.receive;

import com.melnenex.ystream.annotate.Internal;

/**
 * Field widths shared by begin and chunk packets.
 */
@Internal
interface BeginInterface {


    int COMMIT_SCN_LEN = 8;
    int XID_LEN = 4;
    int SESSION_ID_LEN = 2;

    /**
     * CommitScn.
     *
     * @return commit scn.
     */
    long getCommitScn();

    /**
     * trans id.
     *
     * @return xid
     */
    int getXid();

    /**
     * Session id.
     *
     * @return session id
     */
    int getSessionId();
}
