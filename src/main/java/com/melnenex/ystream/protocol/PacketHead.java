/*
 * Holds the fields of the nine-byte packet header and writes them into a byte array at the offsets
 * declared in PacketHeadInterface. Instances come from the constructor or from
 * PacketHeadInterface.parsing. Every field except size is final, so setSize can adjust the length
 * before encode is called. isSuccess treats only a result of 0 as success.
 */
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.util.CodecUtil;

/**
 * 将socket 请求包头封装为java对象
 */
@Internal
public final class PacketHead implements PacketHeadInterface {

    /**
     * Parsing reads result as a signed byte, so a failure byte 0xFF arrives here as -1 and is not
     * equal to this code.
     */
    private static final int SUCCESS_CODE = 0;
    /**
     * Not final, so setSize can replace it after construction.
     */
    private long size;
    private final int cmd;
    private final int result;
    private final boolean moreData;
    private final int cmdVersion;
    private final int customCmd;

    @Override
    public String toString() {
        return "PacketHead{" +
                "size=" + size +
                ", cmd=" + cmd +
                ", result=" + result +
                ", moreData=" + moreData +
                ", cmdVersion=" + cmdVersion +
                ", customCmd=" + customCmd +
                '}';
    }

    public PacketHead(long size, int cmd, int result, boolean moreData, int cmdVersion, int customCmd) {
        this.size = size;
        this.cmd = cmd;
        this.result = result;
        this.moreData = moreData;
        this.cmdVersion = cmdVersion;
        this.customCmd = customCmd;
    }

    /**
     * 获取包大小
     *
     * @return size
     */
    @Override
    public long getSize() {
        return size;
    }

    /**
     * 获取cmd
     *
     * @return cmd
     */
    @Override
    public int getCmd() {
        return cmd;
    }

    /**
     * 获取result
     *
     * @return result
     */
    @Override
    public int getResult() {
        return result;
    }

    /**
     * 是否成功
     *
     * @return 成功
     */
    @Override
    public boolean isSuccess() {
        return result == SUCCESS_CODE;
    }

    /**
     * 是否包含更多的记录
     *
     * @return result
     */
    @Override
    public boolean isMoreData() {
        return moreData;
    }

    /**
     * 获取 cmdVersion
     *
     * @return cmdVersion
     */
    @Override
    public int getCmdVersion() {
        return cmdVersion;
    }

    /**
     * 获取 customCmd
     *
     * @return customCmd
     */
    @Override
    public int getCustomCmd() {
        return customCmd;
    }

    /**
     * 将包头编码到字节数组
     *
     * @param buffer 字节数组
     */
    @Override
    public void encode(byte[] buffer) {
        // Writes size with CodecUtil's little-endian uint32 encoder at offset 0, then one byte
        // each at offsets 4 to 8; the buffer must hold at least nine bytes.
        CodecUtil.encodeUint32LittleEndian(size, buffer, SIZE_OFFSET);
        CodecUtil.encodeInt8(cmd, buffer, CMD_LOGIC_LOG_OFFSET);
        CodecUtil.encodeInt8(result, buffer, RESULT_OFFSET);
        // Stored as 1 or 0, while parsing treats any nonzero byte as true.
        buffer[MORE_DATA_OFFSET] = (byte) (moreData ? 1 : 0);
        CodecUtil.encodeInt8(cmdVersion, buffer, CMD_VERSION_OFFSET);
        CodecUtil.encodeInt8(customCmd, buffer, CUSTOM_CMD_OFFSET);
    }

    /**
     * The int argument is widened to the long field.
     */
    public void setSize(int size) {
        this.size = size;
    }
}
