/*
 * Enumerates column data types, each pairing an integer type code (yashanType) with a display
 * name. A static map built at class load turns a code back into its constant. The other static
 * helpers either forward to the YashanDB JDBC driver's YasTypes and DataType classes, or sort a
 * java.sql.Types value into character, blob, clob, user-defined or time groups. getName returns
 * the display text, which can differ from Enum.name(): for example, UTINYINT's getName() is
 * "UINT8".
 */
package com.melnenex.ystream.metadata;

import com.melnenex.ystream.annotate.Public;
import com.yashandb.core.DataType;
import com.yashandb.jdbc.YasTypes;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Manage to ystream-plugin internal column data types.
 * <ul>
 *     <li>The name start with {@code UDT} is user defined.
 *          <p>
 *     <li>Others is system defined.
 *          <p>
 * </ul>
 *
 * @see com.melnenex.ystream.metadata.Column#getColumnType()
 * @see com.melnenex.ystream.metadata.Column#getMysqlType()
 * @see com.melnenex.ystream.metadata.Column#getDataType()
 * @see YasTypes#getSQLType(int)
 * @see YasTypes#getYasType(int)
 * @see DataType#getTypeName(int)
 * @see YasTypes#getTypeClassName(int)
 */
@Public(desc = "Map data types.")
public enum ColumnType {

    /**
     * The three negative codes share the display name "UDT", so names are not unique; look
     * constants up by code.
     */
    RAW_STREAM(-1, "UDT"),
    VARCHAR_STREAM(-2, "UDT"),
    JSON_STREAM(-3, "UDT"),

    /**
     * Code 0 is a real entry, so getColumnType(0) returns UNKNOWN rather than null.
     */
    UNKNOWN(0, "UNKNOWN"),

    BOOLEAN(1, "BOOLEAN"),
    TINYINT(2, "TINYINT"),
    SMALLINT(3, "SMALLINT"),
    INTEGER(4, "INTEGER"),
    BIGINT(5, "BIGINT"),

    UTINYINT(6, "UINT8"),
    USMALLINT(7, "UINT16"),
    UINTEGER(8, "UINT32"),
    UBIGINT(9, "UINT64"),

    FLOAT(10, "FLOAT"),
    // binary_float, binary_double
    BINARY_FLOAT(40, "NUMERIC_FLOAT"),
    DOUBLE(11, "DOUBLE"),
    NUMBER(12, "NUMBER"),

    DATE(13, "DATE"),
    SHORTDATE(14, "SHORTDATE"),
    SHORTTIME(15, "TIME"),
    TIMESTAMP(16, "TIMESTAMP"),
    /**
     * Code 18 is declared before 17; as with BINARY_FLOAT, only declaration order is affected, not
     * lookup.
     */
    TIMESTAMP_TZ(18, "TIMESTAMP_TZ"),
    TIMESTAMP_LTZ(17, "TIMESTAMP_LTZ"),
    YM_INTERVAL(19, "INTERVAL YEAR TO MONTH"),
    DS_INTERVAL(20, "INTERVAL DAY TO SECOND"),

    /**
     * Codes 21 to 23 have no constant, so getColumnType(22) returns null.
     */
    CHAR(24, "CHAR"),
    NCHAR(25, "NCHAR"),
    VARCHAR(26, "VARCHAR"),
    NVARCHAR(27, "NVARCHAR"),
    RAW(28, "RAW"),

    CLOB(29, "CLOB"),
    BLOB(30, "BLOB"),

    BIT(31, "BIT"),
    ROWID(32, "ROWID"),
    NCLOB(33, "NCLOB"),
    CURSOR(34, "CURSOR"),
    JSON(35, "JSON"),
    UDT_OBJECT(36, "UDT OBJECT"),
    UDT_ARRAY(37, "UDT ARRAY"),
    UDT_TABLE(38, "UDT TABLE"),
    XMLTYPE(39, "XMLTYPE"),
    RECORD(247, "RECORD");

    /**
     * Enum constants are created first, then static fields in textual order. That puts values and
     * colTypeMap in place before the static block fills the map.
     */
    private static final ColumnType[] values = ColumnType.values();
    private static final Map<Integer, ColumnType> colTypeMap = new HashMap<>(values.length);

    static {
        // All codes are distinct, so no put overwrites another entry, and the map ends with one
        // entry per constant.
        for (ColumnType value : values) {
            colTypeMap.put(value.yashanType, value);
        }
    }

    private final int yashanType;
    private final String name;

    ColumnType(int yashanType, String name) {
        this.yashanType = yashanType;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getYashanType() {
        return yashanType;
    }

    /**
     * Returns null for a code with no constant, such as 21 or 100, so callers must handle null.
     */
    public static ColumnType getColumnType(int yashanType) {
        return colTypeMap.get(yashanType);
    }

    public static int getSqlType(int yashanType) {
        return YasTypes.getSQLType(yashanType);
    }

    /**
     * Converts the other way from getSqlType and passes through any SQLException the driver
     * throws.
     */
    public static int getYasType(int sqlType) throws SQLException {
        return YasTypes.getYasType(sqlType);
    }

    /**
     * The parameter is passed straight to DataType.getTypeName as an oid; nothing here relates it
     * to this enum's codes.
     */
    public static String getTypeName(int oid) {
        return DataType.getTypeName(oid);
    }

    public static String getTypeClassName(int yashanType) {
        return YasTypes.getTypeClassName(yashanType);
    }

    /**
     * Takes a java.sql.Types value, not a yashanType. Two driver-specific values count alongside
     * the six standard character codes.
     */
    public static boolean isCharacterType(int sqlType) {
        switch (sqlType) {
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            // driver specific sql types
            case 3001:
            case 3002:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only Types.BLOB and one driver-specific value count; LONGVARBINARY and other binary codes
     * return false.
     */
    public static boolean isBlobType(int sqlType) {
        switch (sqlType) {
            case Types.BLOB:
            // driver specific sql type
            case 3009:
                return true;
            default:
                return false;
        }
    }

    /**
     * SQLXML is grouped with CLOB and NCLOB.
     */
    public static boolean isClobType(int sqlType) {
        switch (sqlType) {
            case Types.NCLOB:
            case Types.CLOB:
            case Types.SQLXML:
                return true;
            default:
                return false;
        }
    }

    /**
     * Overload for java.sql.Types values: only ARRAY and STRUCT count.
     */
    public static boolean isUdtType(int sqlType) {
        switch (sqlType) {
            case Types.ARRAY:
            case Types.STRUCT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Overload for constants: only the three UDT_ entries count, so the stream constants named
     * "UDT" return false. A null argument throws NullPointerException from the switch.
     */
    public static boolean isUdtType(ColumnType columnType) {
        switch (columnType) {
            case UDT_OBJECT:
            case UDT_ARRAY:
            case UDT_TABLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only DATE, TIME, TIMESTAMP and two driver-specific values count; Types.TIME_WITH_TIMEZONE
     * and Types.TIMESTAMP_WITH_TIMEZONE return false.
     */
    public static boolean isTimeType(int sqlType) {
        switch (sqlType) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            // driver specific sql types
            case 3001:
            case 3002:
                return true;
            default:
                return false;
        }
    }
}
