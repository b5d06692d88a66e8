package com.melnenex.ystream.util;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.exception.YstreamUnexpectedException;

import java.nio.charset.Charset;

/**
 * 字节流解析工具类
 */
@Internal
public final class CodecUtil {

    /**
     * A static utility class, never instantiated.
     */
    private CodecUtil() {
    }

    /**
     * 将一个字节解析成有符号整数 <br>
     * byte B = 0xFF; <br>
     * byte t = CodecUtil.decodeInt8(B);<br>
     * 无符号数：255，有符号数 -1
     *
     * @param input 输入值
     * @return 有符号整数
     */
    public static byte decodeInt8(byte input) {
        // Narrowing the 0..255 value back to a byte restores its two's-complement reading, so the
        // result always equals the input; 0xFF gives -1.
        return (byte) decodeUint8(input);
    }

    /**
     * 将一个字节解析成无符号整数 <br>
     * byte B = 0xFF; <br>
     * int t = CodecUtil.decodeUint8(B);<br>
     * 无符号数：255，有符号数 -1
     *
     * @param input 输入值
     * @return 无符号整数
     */
    public static int decodeUint8(byte input) {
        // The mask stops sign extension, mapping -128..-1 to 128..255.
        return (input & 0xFF);
    }

    /**
     * 将一个字节数组小端解析成有符号数整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeInt16LittleEndian(byte[] input) {
        return decodeInt16LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成有符号数整数
     *
     * @param input 输入值
     * @param start 数组起始位置
     * @return 解析后的值
     */
    public static int decodeInt16LittleEndian(byte[] input, int start) {
        int input16bit = decodeUint16LittleEndian(input, start);
        int mask = ~0x7FFF;
        // Any bit above bit 15 counts as the sign here. Since the unsigned value is at most
        // 0xFFFF, this only tests bit 15. Example: 0xFFFE becomes 65534 - 65536 = -2.
        return (input16bit & mask) != 0 ? input16bit - 0x10000 : input16bit;
    }

    /**
     * 将一个字节数组大端解析成有符号数整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeInt16BigEndian(byte[] input) {
        return decodeInt16BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成有符号数整数
     *
     * @param input 输入数组
     * @param start 数组起始位置
     * @return 解析后的值
     */
    public static int decodeInt16BigEndian(byte[] input, int start) {
        int input16bit = decodeUint16BigEndian(input, start);
        int mask = ~0x7FFF;
        // Same sign fold as the little-endian form: 0x8000 becomes 32768 - 65536 = -32768, while
        // 0x7FFF stays 32767.
        return (input16bit & mask) != 0 ? input16bit - 0x10000 : input16bit;
    }

    /**
     * 将一个字节数组小端解析成无符号数整数
     *
     * @param input 输入数组
     * @return 解析后的值
     */
    public static int decodeUint16LittleEndian(byte[] input) {
        return decodeUint16LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成无符号数整数
     *
     * @param input 输入数组
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeUint16LittleEndian(byte input[], int start) {
        // Each byte is masked with 0xFF before shifting, because Java sign-extends bytes: without
        // the mask, 0x80 would become 0xFFFFFF80 and corrupt the high bits. The array must have at
        // least start + 2 elements, or an ArrayIndexOutOfBoundsException is thrown.
        return ((input[start] & 0xFF) | ((input[start + 1] & 0xFF) << 8));
    }

    /**
     * 将一个字节数组大端解析成无符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeUint16BigEndian(byte[] input) {
        return decodeUint16BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成无符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeUint16BigEndian(byte input[], int start) {
        return (((input[start] & 0xFF) << 8) | (input[start + 1] & 0xFF));
    }

    /**
     * 将一个字节数组小端解析成有符号数整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeInt24LittleEndian(byte[] input) {
        return decodeInt24LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成有符号数整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeInt24LittleEndian(byte[] input, int start) {
        int input24bit = decodeUint24LittleEndian(input, start);
        int mask = ~0x7FFFFF;
        // Folds a 24-bit value into its signed range -0x800000..0x7FFFFF. Example: 0xFFFFFF
        // becomes 16777215 - 16777216 = -1.
        return (input24bit & mask) != 0 ? input24bit - 0x1000000 : input24bit;
    }

    /**
     * 将一个字节数组大端解析成有符号数整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeInt24BigEndian(byte[] input) {
        return decodeInt24BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成有符号数整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeInt24BigEndian(byte[] input, int start) {
        int input24bit = decodeUint24BigEndian(input, start);
        int mask = ~0x7FFFFF;
        // Same 24-bit sign fold as the little-endian form: 0x800000 becomes -8388608.
        return (input24bit & mask) != 0 ? input24bit - 0x1000000 : input24bit;
    }

    /**
     * 将一个字节数组小端解析成无符号整数字
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeUint24LittleEndian(byte[] input) {
        return decodeUint24LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成无符号整数字
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeUint24LittleEndian(byte[] input, int start) {
        int result = (input[start] & 0xFF);
        result = result | ((input[start + 1] & 0xFF) << 8);
        result = result | ((input[(start + 2)] & 0xFF) << 16);
        return result;
    }

    /**
     * 将一个字节数组大端解析成无符号整数字,支持一个无符号字节数组解析为一个int
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeUint24BigEndian(byte[] input) {
        return decodeUint24BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成无符号整数字
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeUint24BigEndian(byte[] input, int start) {
        int result = ((input[start] & 0xFF) << 16);
        result = result | ((input[start + 1] & 0xFF) << 8);
        result = result | (input[(start + 2)] & 0xFF);
        return result;
    }

    /**
     * 将一个字节数组小端解析成有符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeInt32LittleEndian(byte[] input) {
        return decodeInt32LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成有符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeInt32LittleEndian(byte[] input, int start) {
        // Narrowing the unsigned 32-bit long keeps its low 32 bits, which reinterprets bit 31 as
        // the sign. Example: 0xFFFFFFFF becomes -1.
        return (int) decodeUint32LittleEndian(input, start);
    }

    /**
     * 将一个字节数组大端解析成有符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static int decodeInt32BigEndian(byte[] input) {
        return decodeInt32BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成有符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static int decodeInt32BigEndian(byte[] input, int start) {
        // Same narrowing as the little-endian form: bytes {0x80,0,0,0} give Integer.MIN_VALUE.
        return (int) decodeUint32BigEndian(input, start);
    }

    /**
     * 将一个字节数组小端解析成无符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static long decodeUint32LittleEndian(byte[] input) {
        return decodeUint32LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成无符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static long decodeUint32LittleEndian(byte[] input, int start) {
        long result = (input[start] & 0xFF);
        result = result | ((input[start + 1] & 0xFF) << 8);
        result = result | ((input[start + 2] & 0xFF) << 16);
        // The top byte is widened to long before the shift; an int shift by 24 of 0x80 or more
        // would go negative and sign-extend into the upper 32 bits of the result. The lower bytes
        // fit in 31 bits, so their int shifts are safe.
        result = result | (((long) (input[start + 3] & 0xFF)) << 24);
        return result;
    }

    /**
     * 将一个字节数组大端解析成无符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static long decodeUint32BigEndian(byte[] input) {
        return decodeUint32BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成无符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static long decodeUint32BigEndian(byte[] input, int start) {
        // Widened to long first for the same reason: bytes {0xFF,0,0,0} must give 4278190080, not
        // a negative number.
        long result = (((long) (input[start] & 0xFF)) << 24);
        result = result | ((input[start + 1] & 0xFF) << 16);
        result = result | ((input[start + 2] & 0xFF) << 8);
        result = result | (input[start + 3] & 0xFF);
        return result;
    }

    /**
     * 将一个字节数组小端解析成有符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static long decodeInt64LittleEndian(byte[] input) {
        return decodeInt64LittleEndian(input, 0);
    }

    /**
     * 将一个字节数组小端解析成有符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static long decodeInt64LittleEndian(byte[] input, int start) {
        long result = (input[start] & 0xFF);
        result = result | ((input[start + 1] & 0xFF) << 8);
        result = result | ((input[start + 2] & 0xFF) << 16);
        result = result | (((long) (input[start + 3] & 0xFF)) << 24);
        // From the fourth byte on, each byte must be widened to long before shifting. An int shift
        // by 32 or more uses only the low five bits of the distance, so the byte would land in the
        // wrong place.
        result = result | (((long) (input[start + 4] & 0xFF)) << 32);
        result = result | (((long) (input[start + 5] & 0xFF)) << 40);
        result = result | (((long) (input[start + 6] & 0xFF)) << 48);
        result = result | (((long) (input[start + 7] & 0xFF)) << 56);
        return result;
    }

    /**
     * 将一个字节数组大端解析成有符号整数
     *
     * @param input 输入值
     * @return 解析后的值
     */
    public static long decodeInt64BigEndian(byte[] input) {
        return decodeInt64BigEndian(input, 0);
    }

    /**
     * 将一个字节数组大端解析成有符号整数
     *
     * @param input 输入值
     * @param start 起始位置
     * @return 解析后的值
     */
    public static long decodeInt64BigEndian(byte[] input, int start) {
        long result = (((long) (input[start] & 0xFF)) << 56);
        result = result | (((long) (input[start + 1] & 0xFF)) << 48);
        result = result | (((long) (input[start + 2] & 0xFF)) << 40);
        result = result | (((long) (input[start + 3] & 0xFF)) << 32);
        result = result | (((long) (input[start + 4] & 0xFF)) << 24);
        result = result | (((long) (input[start + 5] & 0xFF)) << 16);
        result = result | (((long) (input[start + 6] & 0xFF)) << 8);
        // The last byte needs no widening: a masked value of 0..255 ORs into the low bits
        // unchanged. Bit 63 of the result carries the sign, so the long is signed without any
        // further fold.
        result = result | (input[start + 7] & 0xFF);
        return result;
    }

    /**
     * 将int类型按无符号数型比较整数
     *
     * @param int1 实参1
     * @param int2 实参2
     * @return int1 > int2返回1，=返回0，<返回-1
     */
    public static int compareIntAsUnsigned(int int1, int int2) {
        // Equality is checked first, so the zero checks below only run when the two values differ.
        // Zero is the smallest unsigned value.
        if (int1 == int2) {
            return 0;
        }
        if (int1 == 0) {
            return -1;
        }
        if (int2 == 0) {
            return 1;
        }
        // A negative int has bit 31 set, so as unsigned it lies in 2^31..2^32-1, which is above
        // every positive int. Example: -1 reads as 4294967295 and beats 1.
        if (int1 < 0 && int2 > 0) {
            // int1 视为无符号数大于 int2
            return 1;
        }
        // When both signs match, the signed order equals the unsigned order. For example, -2 < -1
        // holds just as 0xFFFFFFFE < 0xFFFFFFFF does.
        if (int1 > 0 && int2 < 0) {
            // int2 视为无符号数大于 int1
            return -1;
        } else {
            // 符号位相同，正常比较
            return Integer.compare(int1, int2);
        }
    }

    /**
     * 将long类型按无符号数型比较整数
     *
     * @param long1 实参1
     * @param long2 实参2
     * @return long1 > long2返回1，=返回0，<返回-1
     */
    public static int compareLongAsUnsigned(long long1, long long2) {
        // Same logic as compareIntAsUnsigned, applied to 64 bits: a negative long counts as above
        // every non-negative long.
        if (long1 == long2) {
            return 0;
        }
        if (long1 == 0) {
            return -1;
        }
        if (long2 == 0) {
            return 1;
        }
        if (long1 < 0 && long2 > 0) {
            // long1 视为无符号数大于 long2
            return 1;
        }
        if (long1 > 0 && long2 < 0) {
            // long2 视为无符号数大于 long1
            return -1;
        } else {
            // 符号位相同，正常比较
            return Long.compare(long1, long2);
        }
    }

    /**
     * 对一个int类型按int8类型进行编码，写入到指定的byte数组中
     * <br>测试样例：
     * <pre>
     * int int1 = -11;
     * byte[] bytes = new byte[1];
     * byte exp = (byte) 0xF5;
     * CodecUtil.encodeInt8(int1, bytes, 0);
     * if (bytes[0] != exp) {
     * throw new YstreamUnexpectedException(String.format("LongEncodeTest.testEncodeInt8 error! int1: %d, bytes: %s",
     * int1, Arrays.toString(bytes)));
     * }
     * </pre>
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt8(int value, byte[] bytes, int start) {
        // Only -128..127 is accepted. Example: -11 is written as 0xF5. Anything outside that range
        // throws instead of being silently truncated.
        if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) {
            bytes[start] = (byte) value;
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int8!");
    }


    /**
     * 对一个int类型按uint8类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeUint8(int value, byte[] bytes, int start) {
        // Accepts 0..255. Values 128..255 are stored as negative Java bytes, such as 200 stored as
        // -56.
        if (value >= 0 && value <= 0xFF) {
            bytes[start] = (byte) value;
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int8!");
    }

    /**
     * 对一个int类型按int16小端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值
     * @return 编码后的数组
     */
    public static byte[] encodeInt16LittleEndian(int value) {
        byte[] res = new byte[2];
        encodeInt16LittleEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个int类型按int16小端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt16LittleEndian(int value, byte[] bytes, int start) {
        // The range check rejects values that would lose bits. Negative inputs keep their
        // two's-complement low 16 bits, so -2 is written as {0xFE, 0xFF}.
        if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            bytes[start] = (byte) (value & 0xFF);
            bytes[start + 1] = (byte) ((value >> 8) & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int16!");
    }

    /**
     * 对一个int类型按int16大端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值
     * @return 编码后的数组
     */
    public static byte[] encodeInt16BigEndian(int value) {
        byte[] res = new byte[2];
        encodeInt16BigEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个int类型按int16大端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt16BigEndian(int value, byte[] bytes, int start) {
        if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) {
            // Big-endian puts the high byte at start. Example: 0x1234 is written as {0x12, 0x34}.
            bytes[start + 1] = (byte) (value & 0xFF);
            bytes[start] = (byte) ((value >> 8) & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int16!");
    }

    /**
     * 对一个int类型按uint16小端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值
     * @return 编码后的数组
     */
    public static byte[] encodeUint16LittleEndian(int value) {
        byte[] res = new byte[2];
        encodeUint16LittleEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个int类型按uint16小端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeUint16LittleEndian(int value, byte[] bytes, int start) {
        // The accepted range is 0..65535, so the bytes fit in two positions. Example: 0xABCD is
        // written as {0xCD, 0xAB}.
        if (value >= 0 && value <= 0xFFFF) {
            bytes[start] = (byte) (value & 0xFF);
            bytes[start + 1] = (byte) ((value >> 8) & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int16!");
    }

    /**
     * 对一个int类型按int24小端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt24LittleEndian(int value, byte[] bytes, int start) {
        // The range covers signed 24 bits. Example: -1 is written as {0xFF, 0xFF, 0xFF}.
        if (value >= -0x800000 && value <= 0x7FFFFF) {
            bytes[start]     = (byte) (value & 0xFF);
            bytes[start + 1] = (byte) ((value >> 8) & 0xFF);
            bytes[start + 2] = (byte) ((value >> 16) & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int24!");
    }

    /**
     * 对一个int类型按uint24小端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值
     * @return 编码后的数组
     */
    public static byte[] encodeUint24LittleEndian(int value) {
        byte[] res = new byte[3];
        encodeUint24LittleEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个int类型按uint24小端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeUint24LittleEndian(int value, byte[] bytes, int start) {
        // Accepts 0..0xFFFFFF. Example: 0x123456 is written as {0x56, 0x34, 0x12}.
        if (value >= 0 && value <= 0xFFFFFF) {
            bytes[start]     = (byte) (value & 0xFF);
            bytes[start + 1] = (byte) ((value >> 8) & 0xFF);
            bytes[start + 2] = (byte) ((value >> 16) & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for uint24!");
    }

    /**
     * 对一个int类型按uint24大端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值
     * @return 编码后的数组
     */
    public static byte[] encodeUint24BigEndian(int value) {
        byte[] res = new byte[3];
        encodeUint24BigEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个int类型按uint24大端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入int值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeUint24BigEndian(int value, byte[] bytes, int start) {
        if (value >= 0 && value <= 0xFFFFFF) {
            // Most significant byte at start. Example: 0x123456 is written as {0x12, 0x34, 0x56}.
            bytes[start + 2] = (byte) (value & 0xFF);
            bytes[start + 1] = (byte) ((value >> 8) & 0xFF);
            bytes[start]     = (byte) ((value >> 16) & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for int24!");
    }

    /**
     * 对一个int类型按int32小端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值，全量码32位
     * @return 编码后的数组
     */
    public static byte[] encodeInt32LittleEndian(int value) {
        byte[] res = new byte[4];
        encodeInt32LittleEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个int类型按int32小端类型进行编码，写入到指定的byte数组中
     * <br>测试样例：
     * <pre>
     * int int1 = 0x12345678;
     * byte[] bytes = new byte[8];
     * byte[] exp = new byte[]{0x78, 0x56, 0x34, 0x12, 0x00, 0x00, 0x00, 0x00};
     * CodecUtil.encodeInt32LittleEndian(int1, bytes, 0);
     * if (!Arrays.equals(bytes, exp)) {
     * throw new YstreamUnexpectedException(String.format("LongEncodeTest.encodeInt32LittleEndian error! int1: %d, bytes: %s",
     * int1, Arrays.toString(bytes)));
     * }
     * </pre>
     *
     * @param value 待写入int值，全量码32位
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt32LittleEndian(int value, byte[] bytes, int start) {
        // No range check is needed, because every int fits 32 bits. The arithmetic shift still
        // yields the right byte once it is masked: -1 is written as four 0xFF bytes.
        bytes[start + 3] = (byte) ((value >> 24) & 0xFF);
        bytes[start + 2] = (byte) ((value >> 16) & 0xFF);
        bytes[start + 1] = (byte) ((value >> 8) & 0xFF);
        bytes[start] = (byte) (value & 0xFF);
    }

    /**
     * 对一个int类型按int32大端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码int值，全量码32位
     * @return 编码后的数组
     * @example 如int1 = 0x12345678
     * 编码数组: {(byte) 0x12, (byte) 0x34, 0x56, (byte) 0x78}
     */
    public static byte[] encodeInt32BigEndian(int value) {
        byte[] res = new byte[4];
        // Builds the array inline rather than through an overload taking a target array; the byte
        // order is the same big-endian layout.
        res[0] = (byte) ((value >> 24) & 0xFF);
        res[1] = (byte) ((value >> 16) & 0xFF);
        res[2] = (byte) ((value >> 8) & 0xFF);
        res[3] = (byte) (value & 0xFF);
        return res;
    }

    /**
     * 对一个long类型按uint32小端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码long值
     * @return 编码后的数组
     */
    public static byte[] encodeUint32LittleEndian(long value) {
        byte[] res = new byte[4];
        encodeUint32LittleEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个long类型按uint32小端类型进行编码，写入到指定的byte数组中
     * <br>测试样例：
     * <pre>
     * long int1 = 0x12345678;
     * byte[] bytes = new byte[8];
     * byte[] exp = new byte[]{0x78, 0x56, 0x34, 0x12, 0x00, 0x00, 0x00, 0x00};
     * CodecUtil.encodeUint32LittleEndian(int1, bytes, 0);
     * if (!Arrays.equals(bytes, exp)) {
     * throw new YstreamUnexpectedException(String.format("LongEncodeTest.encodeUint32LittleEndian error! int1: %d, bytes: %s",
     * int1, Arrays.toString(bytes)));
     * }
     * </pre>
     *
     * @param value 待写入long值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeUint32LittleEndian(long value, byte[] bytes, int start) {
        // The long must lie in 0..0xFFFFFFFF. Each cast to int keeps enough bits for the mask that
        // follows. Example: 0xFFFFFFFFL is written as four 0xFF bytes.
        if (value >= 0L && value <= 0xFFFFFFFFL) {
            bytes[start + 3] = (byte) ((int) (value >> 24) & 0xFF);
            bytes[start + 2] = (byte) ((int) (value >> 16) & 0xFF);
            bytes[start + 1] = (byte) ((int) (value >> 8) & 0xFF);
            bytes[start] = (byte) ((int) value & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for uint32!");
    }

    /**
     * 对一个long类型按uint32大端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码long值
     * @return 编码后的数组
     * @example 如long1 = 0x12345678L
     * 编码数组: {(byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78}
     */
    public static byte[] encodeUint32BigEndian(long value) {
        byte[] res = new byte[4];
        encodeUint32BigEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个long类型按uint32大端类型进行编码，写入到指定的byte数组中
     * <br>测试样例：
     * <pre>
     * int int1 = 0x12345678;
     * byte[] bytes = new byte[8];
     * byte[] exp = new byte[]{0x00, 0x00, 0x00, 0x00, 0x12, 0x34, 0x56, 0x78};
     * CodecUtil.encodeUint32BigEndian(int1, bytes, 4);
     * if (!Arrays.equals(bytes, exp)) {
     * throw new YstreamUnexpectedException(String.format("LongEncodeTest.encodeUint32BigEndian error! int1: %d, bytes: %s",
     * int1, Arrays.toString(bytes)));
     * }
     * </pre>
     *
     * @param value 待写入long值
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeUint32BigEndian(long value, byte[] bytes, int start) {
        // Same range as the little-endian form, but the high byte goes at start: 0x12345678L is
        // written as {0x12, 0x34, 0x56, 0x78}.
        if (value >= 0L && value <= 0xFFFFFFFFL) {
            bytes[start] = (byte) ((int) (value >> 24) & 0xFF);
            bytes[start + 1] = (byte) ((int) (value >> 16) & 0xFF);
            bytes[start + 2] = (byte) ((int) (value >> 8) & 0xFF);
            bytes[start + 3] = (byte) ((int) value & 0xFF);
            return;
        }
        throw new YstreamUnexpectedException("Protocol error, value out of range for uint32!");
    }

    /**
     * 对一个long类型按int64小端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码long值，全量码64位
     * @return 编码后的数组
     * @example 如long1 = 0x12345678L
     * 编码数组: {(byte) 0x78, (byte) 0x56, (byte) 0x34, (byte) 0x12, 0x00, 0x00, 0x00, 0x00}
     */
    public static byte[] encodeInt64LittleEndian(long value) {
        byte[] res = new byte[8];
        encodeInt64LittleEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个long类型按int64小端类型进行编码，写入到指定的byte数组中
     * <br>测试样例：
     * <pre>
     * long int1 = 0x12345678;
     * byte[] bytes = new byte[8];
     * byte[] exp = new byte[]{0x78, 0x56, 0x34, 0x12, 0x00, 0x00, 0x00, 0x00};
     * CodecUtil.encodeInt64LittleEndian(int1, bytes, 0);
     * if (!Arrays.equals(bytes, exp)) {
     * throw new YstreamUnexpectedException(String.format("LongEncodeTest.encodeInt64LittleEndian error! int1: %d, bytes: %s",
     * int1, Arrays.toString(bytes)));
     * }
     * </pre>
     *
     * @param value 待写入long值，全量码64位
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt64LittleEndian(long value, byte[] bytes, int start) {
        // The full 64 bits are encoded and every long is accepted. Casting to int after the shift
        // keeps the low 32 bits, which the mask then cuts to one byte.
        bytes[start + 7] = (byte) ((int) (value >> 56) & 0xFF);
        bytes[start + 6] = (byte) ((int) (value >> 48) & 0xFF);
        bytes[start + 5] = (byte) ((int) (value >> 40) & 0xFF);
        bytes[start + 4] = (byte) ((int) (value >> 32) & 0xFF);
        bytes[start + 3] = (byte) ((int) (value >> 24) & 0xFF);
        bytes[start + 2] = (byte) ((int) (value >> 16) & 0xFF);
        bytes[start + 1] = (byte) ((int) (value >> 8) & 0xFF);
        bytes[start] = (byte) ((int) value & 0xFF);
    }

    /**
     * 对一个long类型按int64大端类型进行编码，拿到编码后的byte数组
     *
     * @param value 待编码long值，全量码64位
     * @return 编码后的数组
     */
    public static byte[] encodeInt64BigEndian(long value) {
        byte[] res = new byte[8];
        encodeInt64BigEndian(value, res, 0);
        return res;
    }

    /**
     * 对一个long类型按int64大端类型进行编码，写入到指定的byte数组中
     *
     * @param value 待写入long值，全量码64位
     * @param bytes 待写入的byte数组
     * @param start 开始写入的索引地址
     */
    public static void encodeInt64BigEndian(long value, byte[] bytes, int start) {
        // The big-endian mirror of encodeInt64LittleEndian: bits 63..56 go to start and bits 7..0
        // go to start + 7.
        bytes[start] = (byte) ((int) (value >> 56) & 0xFF);
        bytes[start + 1] = (byte) ((int) (value >> 48) & 0xFF);
        bytes[start + 2] = (byte) ((int) (value >> 40) & 0xFF);
        bytes[start + 3] = (byte) ((int) (value >> 32) & 0xFF);
        bytes[start + 4] = (byte) ((int) (value >> 24) & 0xFF);
        bytes[start + 5] = (byte) ((int) (value >> 16) & 0xFF);
        bytes[start + 6] = (byte) ((int) (value >> 8) & 0xFF);
        bytes[start + 7] = (byte) ((int) value & 0xFF);
    }

    /**
     * Encodes the string with the given charset into a new array of targetLength bytes. Its byte
     * length, not its char count, is checked against stringLen, and going over throws
     * YstreamIllegalArgumentException. The bytes after the content start as zeros.
     */
    public static byte[] encodeFixedLengthString(String string, Charset charset, int targetLength, int stringLen) {
        byte[] encode = string.getBytes(charset);
        if (encode.length > stringLen) {
            throw new YstreamIllegalArgumentException(String.format("String length overflow! targetLength: %d, string: %s",
                    encode.length, string));
        }

        byte[] res = new byte[targetLength];
        // The encoded bytes are copied to the front of the array, and the rest is left
        // zero-filled, which also ends the string when it is shorter than the field.
        System.arraycopy(encode, 0, res, 0, encode.length);
        return res;
    }

    /**
     * 将 offset 中的 <br>
     * 值 true （当且仅当 offset 比特值为1）  <br>
     * false （其它情况  ） <br>
     * 返回
     *
     * @param octet  编码后的数组
     * @param offset 解码位数（从小端开始）
     * @return 为1为true，否则为false
     */
    public static boolean bitDecodeToBoolParaLittleEndian(int octet, int offset) {
        // A byte argument is promoted to a sign-extended int, but for offsets 0..7 the bit that
        // lands at position 0 is still the original bit; a 4-byte field decoded as a little-endian
        // int takes offsets 0 to 31. Example: octet 0x04 with offset 2 gives true.
        octet = (byte) (octet >>> offset);
        octet &= 1;
        return octet == 1;
    }
}
