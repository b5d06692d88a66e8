/*
 * Stand-in for the database's JDBC driver: decodes one column type's value bytes, in the encoding
 * the server stand-in writes (little-endian numbers; FLOAT and BINARY_FLOAT 4-byte and DOUBLE
 * 8-byte IEEE; NUMBER and ROWID as text; character types in the session charset, national ones in
 * the national charset; DATE, TIME and TIMESTAMP as microseconds since 1970-01-01, wall-clock;
 * TIMESTAMP WITH TIME ZONE with 2 more bytes of offset minutes; year-month intervals as months
 * (4 bytes), day-second intervals as microseconds).
 */
package com.yashandb.protocol.accessor;

import com.yashandb.Session;
import com.yashandb.protocol.InternalTimeStamp;
import com.yashandb.util.ByteConverter;
import com.yashandb.util.CharacterSet;
import com.yashandb.util.Utils;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

public class Accessor {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSSSSS");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS");

    private final int type;
    private final Charset charset;
    private final Charset nationalCharset;

    Accessor(int type, Session session) {
        this.type = type;
        this.charset = CharacterSet.getCharSet(session.getCharset());
        this.nationalCharset = CharacterSet.getCharSet(session.getNCharset());
    }

    private static LocalDateTime dateTime(byte[] bytes) {
        return InternalTimeStamp.transValueToTimeStamp(ByteConverter.littleEndian(bytes, 0, 8)).toLocalDateTime();
    }

    private SQLException unsupported(String what) {
        return new SQLException("Column type " + type + " can't be read as " + what);
    }

    public int getInt(byte[] bytes) throws SQLException {
        if (type != 2) {
            throw unsupported("int");
        }
        return bytes[0];
    }

    public float getFloat(byte[] bytes) throws SQLException {
        if (type != 10 && type != 40) {
            throw unsupported("float");
        }
        return Float.intBitsToFloat((int) ByteConverter.littleEndian(bytes, 0, 4));
    }

    public double getDouble(byte[] bytes) throws SQLException {
        if (type != 11) {
            throw unsupported("double");
        }
        return Double.longBitsToDouble(ByteConverter.littleEndian(bytes, 0, 8));
    }

    public BigDecimal getBigDecimal(byte[] bytes) throws SQLException {
        switch (type) {
            case 12:
                return new BigDecimal(new String(bytes, StandardCharsets.US_ASCII));
            case 40:
                return new BigDecimal(Float.toString(getFloat(bytes)));
            default:
                throw unsupported("BigDecimal");
        }
    }

    public boolean getBoolean(byte[] bytes) throws SQLException {
        if (type != 1 && type != 31) {
            throw unsupported("boolean");
        }
        return bytes[0] != 0;
    }

    public String getRowId(byte[] bytes) throws SQLException {
        if (type != 32) {
            throw unsupported("rowid");
        }
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public Date getDate(byte[] bytes, Calendar calendar) throws SQLException {
        if (type != 13 && type != 14) {
            throw unsupported("date");
        }
        return Date.valueOf(dateTime(bytes).toLocalDate());
    }

    public Time getTime(byte[] bytes, Calendar calendar) throws SQLException {
        if (type != 15) {
            throw unsupported("time");
        }
        return Time.valueOf(dateTime(bytes).toLocalTime());
    }

    public Timestamp getTimestamp(byte[] bytes, Calendar calendar) throws SQLException {
        if (type != 16 && type != 17) {
            throw unsupported("timestamp");
        }
        return Timestamp.valueOf(dateTime(bytes));
    }

    public String getString(byte[] bytes) throws SQLException {
        switch (type) {
            case 1:
                return String.valueOf(getBoolean(bytes));
            case 2:
                return String.valueOf(getInt(bytes));
            case 10:
                return String.valueOf(getFloat(bytes));
            case 11:
                return String.valueOf(getDouble(bytes));
            case 12:
            case 40:
                return getBigDecimal(bytes).toPlainString();
            case 13:
            case 14:
                return DATE.format(dateTime(bytes));
            case 15:
                return TIME.format(dateTime(bytes));
            case 16:
            case 17:
                return TIMESTAMP.format(dateTime(bytes));
            case 18:
                int offset = (short) ByteConverter.littleEndian(bytes, 8, 2);
                return TIMESTAMP.format(dateTime(bytes)) + String.format(" %s%02d:%02d", offset < 0 ? "-" : "+",
                        Math.abs(offset) / 60, Math.abs(offset) % 60);
            case 19:
                int months = (int) ByteConverter.littleEndian(bytes, 0, 4);
                return String.format("%s%02d-%02d", months < 0 ? "-" : "+", Math.abs(months) / 12, Math.abs(months) % 12);
            case 20:
                long micros = ByteConverter.littleEndian(bytes, 0, 8);
                long abs = Math.abs(micros);
                return String.format("%s%02d %02d:%02d:%02d.%06d", micros < 0 ? "-" : "+", abs / 86_400_000_000L,
                        abs / 3_600_000_000L % 24, abs / 60_000_000L % 60, abs / 1_000_000L % 60, abs % 1_000_000L);
            case 24:
            case 26:
            case -2:
                return new String(bytes, charset);
            case 25:
            case 27:
                return new String(bytes, nationalCharset);
            case 28:
            case -1:
                return Utils.toHexString(bytes);
            case 32:
                return getRowId(bytes);
            default:
                throw unsupported("String");
        }
    }
}
