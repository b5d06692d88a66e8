package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;

/**
 * 服务端数据数据包
 */
@Internal
public interface YstreamPacket {
    /**
     * 数据包头大小
     */
    int YSTREAM_PACKET_HEAD_SIZE = 9;
}
