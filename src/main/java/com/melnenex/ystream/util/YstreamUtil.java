package com.melnenex.ystream.util;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;

import java.util.function.UnaryOperator;

/**
 * 框架内通用工具类<br>
 * 只能在框架内部使用
 *
 */
@Internal
public final class YstreamUtil {
    /**
     * 空字符串 ""
     */
    public static final String NULL_STRING = "";
    /**
     * 空格 SPACE
     */
    public static final String SPACE = " ";
    /**
     * 双引号 DOUBLE_QUOTE
     */
    public static final String DOUBLE_QUOTE = "\"";
    /**
     * 单引号 SINGLE_QUOTE
     */
    public static final String SINGLE_QUOTE = "'";
    /**
     * 反引号 BACKTICK
     */
    public static final String BACKTICK = "`";
    /**
     * 逗号 COMMA
     */
    public static final String COMMA = ",";
    /**
     * 左括号 LEFT_PARENTHESIS
     */
    public static final String LEFT_PARENTHESIS = "(";
    /**
     * 右括号 RIGHT_PARENTHESIS
     */
    public static final String RIGHT_PARENTHESIS = ")";
    /**
     * Dot .
     */
    public static final String DOT = ".";
    /**
     * The SQL keyword fragments carry leading and trailing spaces so that they can be joined
     * directly to identifiers without extra separators.
     */
    public static final String CREATE_TABLE = " CREATE TABLE ";
    public static final String INSERT_INTO = " INSERT INTO ";
    public static final String UPDATE = " UPDATE ";
    public static final String DELETE_FROM = " DELETE FROM ";
    public static final String SELECT = " SELECT ";
    /**
     * Closes the column list and opens the values list in a single fragment, so a caller emits "("
     * before the columns and ")" after the values.
     */
    public static final String VALUES = ") VALUES (";
    public static final String IS_NULL = " IS NULL ";
    public static final String NULL = " NULL ";
    public static final String FOR_UPDATE = " FOR UPDATE ";
    public static final String COMMIT = " COMMIT ";
    public static final String FROM = " FROM ";
    public static final String WHERE = " WHERE ";
    public static final String AND = " AND ";
    public static final String SET = " SET ";
    public static final String BIND_CHAR = "?";
    public static final String EQUALS = " = ";
    public static final String ORGANIZATION = " ORGANIZATION ";
    public static final String EMPTY_BLOB = " EMPTY_BLOB() ";
    public static final String EMPTY_CLOB = " EMPTY_CLOB() ";
    public static final String EMPTY_LONG = " '0' ";
    public static final String EMPTY_XML = " '<xml />' ";


    /**
     * A static utility class, never instantiated.
     */
    private YstreamUtil() {
    }

    /**
     * 校验一个对象非空，为空时抛出 YstreamIllegalArgumentException
     *
     * @param obj  校验对象
     * @param msg  异常信息
     * @param <T>  对象泛型
     * @return 校验后的对象
     */
    public static <T> T checkNotNull(T obj, String msg) {
        // Passes the value through unchanged when it is non-null. The lambda tests the captured
        // obj, not its parameter o, which is the same reference here.
        return checkArgument(obj, (o) -> {
            if (obj == null) {
                throw new YstreamIllegalArgumentException(msg);
            }
            return obj;
        });
    }

    /**
     * 返回指定对象或默认值
     *
     * @param obj          校验对象
     * @param defaultValue 默认值
     * @param <T>          对象泛型
     * @return 校验后的对象
     */
    public static <T> T orElse(T obj, T defaultValue) {
        // A null obj yields defaultValue. Any non-null obj is returned as is, even if defaultValue
        // is also null.
        return checkArgument(obj, (o) -> obj == null ? defaultValue : obj);
    }

    /**
     * 校验入参值
     *
     * @param obj    校验对象
     * @param action 校验规则
     * @param <T>    校验对象泛型
     * @return 校验后的对象
     */
    public static <T> T checkArgument(T obj, UnaryOperator<T> action) {
        // Returns whatever the operator returns, so the operator may replace the value or throw.
        return action.apply(obj);
    }


    /**
     * 双引号包括
     *
     * @param content 内容
     * @return 包括后的字符串
     */
    public static String doubleQuotation(String content) {
        return DOUBLE_QUOTE + content + DOUBLE_QUOTE;
    }

    /**
     * 单引号包括
     *
     * @param content 内容
     * @return 包括后的字符串
     */
    public static String singleQuotation(String content) {
        return SINGLE_QUOTE + content + SINGLE_QUOTE;
    }

    /**
     * 反引号包括
     *
     * @param content 内容
     * @return 包括后的字符串
     */
    public static String backtickQuotation(String content) {
        return BACKTICK + content + BACKTICK;
    }

    /**
     * 关键字包括DDL
     *
     * @param content 关键字
     * @param isMysqlMode 为 true 时用反引号，否则用双引号
     * @return 包括后的字符串
     */
    public static String nameQuotation(String content, boolean isMysqlMode) {
        // True selects backtick quoting. Otherwise the name is double-quoted. The content is not
        // escaped, so any quote characters inside it are kept as they are.
        if (isMysqlMode) {
            return backtickQuotation(content);
        }
        return doubleQuotation(content);
    }

    /**
     * 对数组中的元素进行倒置
     *
     * @param bytes 待倒置数组
     * @return 倒置后的数组（在原数组上会被修改）
     */
    public static byte[] reverseBytes(byte[] bytes) {
        // Swaps in place up to the midpoint. An odd-length array keeps its middle byte, and an
        // empty array is returned unchanged. The returned array is the same one that was passed
        // in.
        for (int i = 0; i < bytes.length / 2; i++) {
            byte tmp            = bytes[i];
            bytes[i]                = bytes[bytes.length - i - 1];
            bytes[bytes.length - i - 1] = tmp;
        }
        return bytes;
    }
}
