/*
 * Shared by the attach and detach packets, which both carry a fixed-length server name encoded
 * with a settable charset.
 */
package com.melnenex.ystream.protocol.send;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.protocol.CharsetInterface;

@Internal
interface ServerNameInterface extends CharsetInterface {
    void setServerName(String serverName);
}
