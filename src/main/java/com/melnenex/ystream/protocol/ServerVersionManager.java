/*
 * Holds integer constants for two server versions.
 */
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;

/**
 * 服务端的版本管理类
 */
@Internal
public final class ServerVersionManager {
    public static final int VERSION1 = 0x101;
    public static final int VERSION2 = 0x102;
}
