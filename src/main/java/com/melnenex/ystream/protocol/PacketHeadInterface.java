/*
 * Defines the header layout shared by sent and received packets, along with static helpers that
 * parse a header, write one for outgoing requests and turn a failed reply into an exception.
 * assembleHead sets the driver Packet's cmd, result and more-data fields and also encodes a
 * PacketHead into the raw buffer. The custom command byte of that header comes from the
 * SendPacketEnum. judgeSuccessOrThrow reads error details from the packet only when the header's
 * result is nonzero.
 */
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamLinkException;
import com.melnenex.ystream.protocol.send.SendPacketEnum;
import com.melnenex.ystream.util.CodecUtil;
import com.yashandb.protocol.ErrorBuffer;
import com.yashandb.protocol.MsgType;
import com.yashandb.protocol.Packet;

import java.nio.charset.Charset;

/**
 * 将socket 请求包头封装为java对象
 */
@Internal
public interface PacketHeadInterface {

    /**
     * Command byte written into every header that assembleHead builds.
     */
    int CMD_LOGIC_LOG = 0x62;
    int RESULT_SUCCESS = 0;
    int RESULT_FAILED = -1;
    /**
     * Headers built by assembleHead always state that no more data follows.
     */
    boolean MORE_DATA = false;
    int CMD_VERSION = 0;

    int SIZE_OFFSET = 0;
    int SIZE_LEN = 4;
    /**
     * Each offset starts where the previous field ends: size uses bytes 0 to 3, cmd 4, result 5,
     * moreData 6, cmdVersion 7 and customCmd 8.
     */
    int CMD_LOGIC_LOG_OFFSET = SIZE_OFFSET + SIZE_LEN;
    int CMD_LOGIC_LOG_LEN = 1;
    int RESULT_OFFSET = CMD_LOGIC_LOG_OFFSET + CMD_LOGIC_LOG_LEN;
    int RESULT_LEN = 1;
    int MORE_DATA_OFFSET = RESULT_OFFSET + RESULT_LEN;
    int MORE_DATA_LEN = 1;
    int CMD_VERSION_OFFSET = MORE_DATA_OFFSET + MORE_DATA_LEN;
    int CMD_VERSION_LEN = 1;
    int CUSTOM_CMD_OFFSET = CMD_VERSION_OFFSET + CMD_VERSION_LEN;
    int CUSTOM_CMD_LEN = 1;

    /**
     * 8 + 1 gives a header length of nine bytes.
     */
    int LEN = CUSTOM_CMD_OFFSET + CUSTOM_CMD_LEN;

    /**
     * 将字节转换为packetHead 对象
     *
     * @param bytes byte[]
     * @return PacketHead
     */
    static PacketHead parsing(byte[] bytes) {
        // result is kept as a signed byte, so a failure reads as -1 instead of 255, while the
        // other single-byte fields are decoded unsigned; the array needs at least nine bytes.
        return new PacketHead(
                CodecUtil.decodeUint32LittleEndian(bytes, SIZE_OFFSET),
                CodecUtil.decodeUint8(bytes[CMD_LOGIC_LOG_OFFSET]),
                bytes[RESULT_OFFSET],
                bytes[MORE_DATA_OFFSET] != 0,
                CodecUtil.decodeUint8(bytes[CMD_VERSION_OFFSET]),
                CodecUtil.decodeUint8(bytes[CUSTOM_CMD_OFFSET]));
    }

    /**
     * 组装协议头
     *
     * @param packet           包装类
     * @param sendPacketEnum   枚举值
     * @param len              数据长度
     * @param socketByteBuffer 字节数组
     */
    static void assembleHead(Packet packet, SendPacketEnum sendPacketEnum, int len, byte[] socketByteBuffer) {
        packet.setCmd(MsgType.CMD_LOGIC_LOG);
        packet.setResult(RESULT_SUCCESS);
        packet.setHasMore(MORE_DATA);
        // len becomes the header's size field, and the header overwrites the first nine bytes of
        // socketByteBuffer.
        new PacketHead(len, CMD_LOGIC_LOG, RESULT_SUCCESS, MORE_DATA, CMD_VERSION, sendPacketEnum.getCode()).encode(socketByteBuffer);
    }

    static void judgeSuccessOrThrow(PacketHead receiveAckPacketHead, Packet packet, Charset charset) throws YstreamLinkException {
        // 如果操作失败，抛出异常
        if (!receiveAckPacketHead.isSuccess()) {
            // ErrorBuffer decodes the error code and message from the packet using the given
            // charset.
            ErrorBuffer errorBuffer = new ErrorBuffer(packet, charset);
            throw new YstreamLinkException(String.format("Server error: code = %s, msg= %s.",
                    errorBuffer.getErrorCode(),
                    errorBuffer.getErrorMsg()));
        }
    }

    /**
     * 获取包大小
     *
     * @return size
     */
    long getSize();

    /**
     * 获取cmd
     *
     * @return cmd
     */
    int getCmd();

    /**
     * 获取result
     *
     * @return result
     */
    int getResult();

    /**
     * 是否成功
     *
     * @return 成功
     */
    boolean isSuccess();

    /**
     * 是否包含更多的记录
     *
     * @return result
     */
    boolean isMoreData();

    /**
     * 获取 cmdVersion
     *
     * @return cmdVersion
     */
    int getCmdVersion();

    /**
     * 获取 customCmd
     *
     * @return customCmd
     */
    int getCustomCmd();

    /**
     * 将包头编码到字节数组
     *
     * @param buffer 字节数组
     */
    void encode(byte[] buffer);
}
