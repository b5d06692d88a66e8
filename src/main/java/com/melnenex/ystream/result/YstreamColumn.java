/*
 * Holds one column value from a captured change record, as raw bytes, and turns it into a Java
 * object or a string. The SQL type code of the attached column metadata picks the decoding.
 * Construction fixes the column id, the null flag and the bytes. The metadata, accessor and
 * charsets are filled in afterwards through setters. getData and getString require setColumn and
 * setAccessor to have been called first, and any LOB, CLOB, NCLOB or XML column also needs its
 * charsets. Small signed integers are decoded here by byte width and unsigned ones through
 * BigInteger, while most other types go to the accessor or ChunkUtil.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.metadata.Column;
import com.melnenex.ystream.metadata.ColumnType;
import com.melnenex.ystream.util.ChunkUtil;
import com.melnenex.ystream.util.CodecUtil;
import com.melnenex.ystream.util.YstreamUtil;
import com.yashandb.jdbc.exception.SQLError;
import com.yashandb.protocol.accessor.Accessor;
import com.yashandb.util.ByteConverter;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

@Public
public final class YstreamColumn
{
    /**
     * True only for a column built without bytes, which is what getChunkDataCount in
     * YstreamColumns counts.
     */
    private final boolean outRow;
    private final boolean isNull;

    private final int colId;
    /**
     * Never null when built by either constructor: an out-of-row column gets an empty array, which
     * getSize reports as 0.
     */
    private final byte[] bytes;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int logicPosition;
    private Column column;
    private Accessor accessor;
    private Charset charset;
    private Charset nationalCharset;

    /**
     * Builds an out-of-row column, which carries no inline value. Its bytes are empty, so
     * getString returns "" for it unless isNull is set.
     */
    public YstreamColumn(int colId, boolean isNull)
    {
        this.colId = colId;
        this.isNull = isNull;
        this.outRow = true;
        this.bytes = new byte[0];
    }

    /**
     * Builds an inline column. The given array is kept as is and is never copied.
     */
    public YstreamColumn(int colId, boolean isNull, byte[] bytes)
    {
        this.colId = colId;
        this.isNull = isNull;
        this.bytes = bytes;
        this.outRow = false;
    }

    public boolean isOutRow()
    {
        return outRow;
    }

    public boolean isNull()
    {
        return isNull;
    }

    public int getColId()
    {
        return colId;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public int getSize()
    {
        return bytes.length;
    }

    public Column getColumn()
    {
        return column;
    }

    public void setColumn(Column column)
    {
        this.column = column;
    }

    public void setAccessor(Accessor accessor)
    {
        this.accessor = accessor;
    }

    public Accessor getAccessor()
    {
        return accessor;
    }

    public void setCharset(Charset charset)
    {
        this.charset = charset;
    }

    public void setNationalCharset(Charset nationalCharset)
    {
        this.nationalCharset = nationalCharset;
    }

    public int getLogicPosition()
    {
        return logicPosition;
    }

    public void setLogicPosition(int logicPosition)
    {
        this.logicPosition = logicPosition;
    }

    /**
     * Returns null for a null column, else the value decoded according to column.getDataType().
     * Any SQLException from the accessor or ChunkUtil comes back wrapped in YstreamSqlException.
     */
    public Object getData()
            throws YstreamSqlException
    {
        // This test runs before the setter checks, so a null value is returned even when no
        // accessor or column has been attached.
        if (isNull || bytes == null)
        {
            return null;
        }

        YstreamUtil.checkNotNull(accessor, "accessor did not be set");
        YstreamUtil.checkNotNull(column, "column did not be set");

        try
        {
            switch (column.getDataType())
            {
                case Types.SMALLINT:
                    return handleSmallInt(this.bytes);
                case Types.BIGINT:
                    return handleBigInt(this.bytes);
                case Types.INTEGER:
                    return handleInteger(this.bytes);
                case Types.TINYINT:
                    return this.accessor.getInt(bytes);
                case Types.REAL:
                    // For REAL, a BINARY_FLOAT column is read as a BigDecimal and any other column
                    // as a float.
                    return column.getColumnType() == ColumnType.BINARY_FLOAT ? this.accessor.getBigDecimal(this.bytes) : this.accessor.getFloat(bytes);
                case Types.FLOAT:
                case Types.DOUBLE:
                    return this.accessor.getDouble(bytes);
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return this.accessor.getBigDecimal(bytes);
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.CHAR:
                case Types.NVARCHAR:
                case Types.NCHAR:
                case Types.LONGNVARCHAR:
                    return this.accessor.getString(bytes);
                case Types.BIT:
                    // A BIT column of size 1 becomes a Boolean. Wider bit strings come back as
                    // reversed bytes, and the clone keeps the stored array out of that reversal.
                    return this.column.getSize() == 1 ? this.accessor.getBoolean(bytes) : YstreamUtil.reverseBytes(bytes.clone());
                case Types.BOOLEAN:
                    return this.accessor.getBoolean(bytes);
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    return bytes;
                case Types.DATE:
                    return this.accessor.getDate(bytes, null);
                case Types.TIME:
                    return this.accessor.getTime(bytes, null);
                case Types.TIMESTAMP:
                    return this.accessor.getTimestamp(bytes, null);
                case Types.BLOB:
                case Types.CLOB:
                case Types.NCLOB:
                case Types.SQLXML:
                    // LOB and XML columns are handed to ChunkUtil together with both charsets, so
                    // those setters must be called first for such columns.
                    return ChunkUtil.parseData(this.bytes, this.column, this.charset, this.nationalCharset);
                case Types.ROWID:
                    return this.accessor.getRowId(bytes);
                case Types.STRUCT:
                    throw SQLError.createSQLFeatureNotSupportedException(YstreamResultParser.class, "getStruct");
                case Types.ARRAY:
                    throw SQLError.createSQLFeatureNotSupportedException(YstreamResultParser.class, "getArray");
                // Codes 3001 and 3002 are read as strings through the accessor, just like the
                // character types above.
                case 3001:
                    return this.accessor.getString(bytes);
                case 3002:
                    return this.accessor.getString(bytes);
                case 3003:
                case 3004:
                case 3005:
                case 3006:
                    // unsigned integers stored little-endian
                    return handleUintegerLittleEndian(bytes);
                case 3008:
                    throw SQLError.createSQLFeatureNotSupportedException(YstreamResultParser.class, "getCursor");
                case 3009:
                    return ChunkUtil.parseData(this.bytes, this.column, this.charset, this.nationalCharset);
                // Any type code not listed here yields null rather than an error.
                default:
                    return null;
            }
        }
        catch (SQLException ex)
        {
            throw new YstreamSqlException(ex);
        }
    }

    /**
     * Chooses the decoder by byte count, accepting 1, 2, 4 or 8 bytes. Any other length, such as a
     * 3-byte array, throws the protocol error.
     */
    private long handleBigInt(byte[] bs)
    {
        if (bs.length == 1)
        {
            return CodecUtil.decodeInt8(bs[0]);
        }
        else if (bs.length == 2)
        {
            return CodecUtil.decodeInt16LittleEndian(bs);
        }
        else if (bs.length == 4)
        {
            return CodecUtil.decodeInt32LittleEndian(bs);
        }
        else if (bs.length == 8)
        {
            return CodecUtil.decodeInt64LittleEndian(bs);
        }
        else
        {
            throw new YstreamUnexpectedException("protocol error");
        }
    }

    /**
     * Same as handleBigInt, but stops at 4 bytes, so an 8-byte INTEGER value throws.
     */
    private int handleInteger(byte[] bs)
    {
        if (bs.length == 1)
        {
            return CodecUtil.decodeInt8(bs[0]);
        }
        else if (bs.length == 2)
        {
            return CodecUtil.decodeInt16LittleEndian(bs);
        }
        else if (bs.length == 4)
        {
            return CodecUtil.decodeInt32LittleEndian(bs);
        }
        else
        {
            throw new YstreamUnexpectedException("protocol error");
        }
    }

    /**
     * Reverses a copy of the bytes and reads them as a non-negative BigInteger. For example,
     * {0x01, 0x02} becomes {0x02, 0x01}, which is 513, and {0xFF} gives 255 rather than -1 because
     * the signum is 1.
     */
    private Object handleUintegerLittleEndian(byte[] bs)
    {
        byte[] r = bs.clone();
        return new BigInteger(1, reverseBytes(r));
    }

    private Object handleUintegerBigEndian(byte[] bs)
    {
        return new BigInteger(1, bs);
    }

    /**
     * Swaps bytes from both ends toward the middle in place and returns the same array. For an odd
     * length the middle byte stays put, and an empty array is returned unchanged.
     */
    private static byte[] reverseBytes(byte[] bytes)
    {
        int length = bytes.length;
        for (int i = 0; i < length / 2; ++i) {
            byte temp = bytes[i];
            bytes[i] = bytes[length - 1 - i];
            bytes[length - 1 - i] = temp;
        }

        return bytes;
    }

    /**
     * Accepts only 1 or 2 bytes; any other width throws the protocol error.
     */
    private int handleSmallInt(byte[] bs)
    {
        if (bs.length == 1)
        {
            return CodecUtil.decodeInt8(bs[0]);
        }
        else if (bs.length == 2)
        {
            return CodecUtil.decodeInt16LittleEndian(bs);
        }
        else
        {
            throw new YstreamUnexpectedException("protocol error");
        }
    }

    /**
     * Unlike getData, a non-null column with null or empty bytes yields "" here, and this check
     * also runs before the accessor and column checks.
     */
    public String getString()
            throws YstreamSqlException
    {
        if (isNull)
        {
            return null;
        }

        if (bytes == null || bytes.length == 0)
        {
            return "";
        }

        YstreamUtil.checkNotNull(accessor, "accessor did not be set");
        YstreamUtil.checkNotNull(column, "column did not be set");

        try
        {
            switch (column.getDataType())
            {
                case Types.ARRAY:
                    throw SQLError.createSQLFeatureNotSupportedException(YstreamResultParser.class, "getArray");
                case Types.STRUCT:
                    throw SQLError.createSQLFeatureNotSupportedException(YstreamResultParser.class, "getStruct");
                case Types.SMALLINT:
                    // The integer types are decoded by this class and turned into decimal text,
                    // rather than formatted by the accessor.
                    return String.valueOf(handleSmallInt(bytes));
                case Types.INTEGER:
                    return String.valueOf(handleInteger(bytes));
                case Types.BIGINT:
                    return String.valueOf(handleBigInt(bytes));
                case Types.TIMESTAMP:
                    return this.accessor.getString(bytes);
                case Types.DECIMAL:
                case Types.NUMERIC:
                case Types.BOOLEAN:
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.ROWID:
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                case Types.NCHAR:
                case Types.NVARCHAR:
                case Types.LONGNVARCHAR:
                case Types.TINYINT:
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.DATE:
                case Types.TIME:
                case 3001:
                case 3002:
                case 3010:
                case 3011:
                    return this.accessor.getString(bytes);
                case Types.BIT:
                    // Reverses a copy of the bit bytes before rendering them, as getData does for
                    // bit strings wider than 1.
                    return ByteConverter.bitBytesToString(YstreamUtil.reverseBytes(bytes.clone()), 0, bytes.length);
                case 3003:
                case 3004:
                case 3005:
                case 3006:
                    // unsigned integers stored little-endian
                    return String.valueOf(handleUintegerLittleEndian(bytes));
                case Types.BLOB:
                case Types.CLOB:
                case Types.NCLOB:
                case 3009:
                case Types.SQLXML:
                    return ChunkUtil.parseString(bytes, column, charset, nationalCharset);
                case 3008:
                    throw SQLError.createSQLFeatureNotSupportedException(YstreamResultParser.class, "getCursor");
                // Unlisted type codes yield null, as in getData.
                default:
                    return null;
            }
        }
        catch (SQLException ex)
        {
            // Unlike getData, this wraps the exception and also copies its message.
            throw new YstreamSqlException(ex.getMessage(), ex);
        }
    }

    @Override
    public String toString()
    {
        // Prints every byte of the value but leaves out isNull and logicPosition. Only the
        // accessor's class is shown, and null is shown when none is set.
        return "YstreamColumn{" +
                "outRow=" + outRow +
                ", colId=" + colId +
                ", bytes=" + Arrays.toString(bytes) +
                ", column=" + column +
                ", accessor=" + (accessor == null ? null : accessor.getClass()) +
                ", charset=" + charset +
                ", nationalCharset=" + nationalCharset +
                '}';
    }
}
