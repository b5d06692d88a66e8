package com.melnenex.ystream.util;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.exception.YstreamIoException;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.metadata.Column;
import com.yashandb.json.AbstractYasonValue;
import com.yashandb.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Static helpers that turn chunk column bytes into Java values; the class cannot be instantiated.
 */
@Public
public final class ChunkUtil {

    private ChunkUtil() {
    }

    /**
     * Parse data of Chunk types from input stream.
     * <p>
     * User need to provide charset to support converting binary to string
     * while character set is difficult to discover in underlying,
     * it must be specified.
     * </p>
     *
     * @param in input stream.
     * @return binary or string data.
     */
    public static Object parseData(
            InputStream in, Column column,
            Charset charset, Charset ncharset)
            throws YstreamException {
        try {
            // The whole stream is buffered in memory before it is decoded, so memory use grows
            // with the chunk size and a multi-byte character is never split across reads; the
            // stream is not closed here.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int readSize;
            byte[] buffer = new byte[4096];
            // read returns -1 only at end of stream, and a read of 0 bytes just loops again; for
            // example, a 10000-byte stream is read as 4096 + 4096 + 1808.
            while (-1 != (readSize = in.read(buffer))) {
                os.write(buffer, 0, readSize);
            }
            return parseData(os.toByteArray(), column, charset, ncharset);
        } catch (IOException e) {
            throw new YstreamIoException(e);
        }
    }

    /**
     * Parse data of Chunk types from buffer.
     * <p>
     * User need to provide charset to support converting binary to string
     * while character set is difficult to discover in underlying,
     * it must be specified.
     * </p>
     *
     * @param buffer buffer.
     * @return binary or string data.
     */
    public static Object parseData(byte[] buffer, Column column, Charset charset, Charset ncharset)
            throws YstreamSqlException {
        try {
            // Returns a String for character types, the raw byte array for BLOB and a YASON value
            // for 3009; VARBINARY-like types are rejected here, although parseString accepts them.
            switch (column.getDataType()) {
                case Types.LONGNVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.CLOB:
                    // The charset is required only when a character type is actually decoded, so a
                    // BLOB column may be passed with a null charset.
                    return new String(buffer, YstreamUtil.checkNotNull(charset, "charset did not be set"));
                case Types.BLOB:
                    return buffer;
                case Types.NCLOB:
                    // NCLOB is decoded with the national charset, not the database charset.
                    return new String(buffer, YstreamUtil.checkNotNull(ncharset, "nationalCharset did not be set"));
                // YASON
                case 3009:
                    // Decodes from offset 0 of the buffer, so the buffer must start with the YASON
                    // value.
                    return AbstractYasonValue.buildYasonValue(buffer, 0);
                default:
                    // Any type that is not a chunk type is rejected, even before the buffer is
                    // looked at.
                    throw new YstreamIllegalArgumentException(
                            "Data type should be chunk, unsupported data type: "
                                    + column.getDataType());
            }
        } catch (SQLException e) {
            throw new YstreamSqlException(e);
        }
    }

    /**
     * Parse string of Chunk types from input stream.
     * <p>
     * User need to provide charset to support converting binary to string
     * while character set is difficult to discover in underlying,
     * it must be specified.
     * </p>
     *
     * @param in input stream.
     * @return string data.
     */
    public static String parseString(
            InputStream in, Column column, Charset charset, Charset ncharset)
            throws YstreamException {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int readSize;
            byte[] buffer = new byte[4096];
            while (-1 != (readSize = in.read(buffer))) {
                os.write(buffer, 0, readSize);
            }
            return parseString(os.toByteArray(), column, charset, ncharset);
        } catch (IOException e) {
            throw new YstreamIoException(e);
        }
    }

    /**
     * Parse string data of Chunk types from buffer.
     * <p>
     * User need to provide charset to support converting binary to string
     * while character set is difficult to discover in underlying,
     * it must be specified.
     * </p>
     *
     * @param buffer buffer.
     * @return string data.
     */
    public static String parseString(byte[] buffer, Column column, Charset charset, Charset ncharset)
            throws YstreamSqlException {
        try {
            // Same mapping as parseData, except that binary types are returned as a hex string and
            // YASON as its string form, so the result is always text.
            switch (column.getDataType()) {
                case Types.LONGNVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.CLOB:
                    return new String(buffer, YstreamUtil.checkNotNull(charset, "charset did not be set"));
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.BLOB:
                    // Each byte becomes hex text, so the string is longer than the data; for
                    // example, 3 bytes become 6 hex characters if two digits are used per byte.
                    return Utils.toHexString(buffer);
                case Types.NCLOB:
                    return new String(buffer, YstreamUtil.checkNotNull(ncharset, "nationalCharset did not be set"));
                // YASON
                case 3009:
                    // The SQLException that may be raised while building or printing the YASON
                    // value is wrapped below as YstreamSqlException.
                    return AbstractYasonValue.buildYasonValue(buffer, 0).getString();
                default:
                    throw new YstreamIllegalArgumentException(
                            "Data type should be chunk, unsupported data type: "
                                    + column.getDataType());
            }
        } catch (SQLException e) {
            throw new YstreamSqlException(e);
        }
    }
}
