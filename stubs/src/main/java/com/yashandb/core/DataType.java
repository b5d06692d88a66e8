/*
 * Stand-in for the database's JDBC driver: the column type codes of the logic log, with the
 * java.sql.Types value (or driver-specific 3001-3011 code), name and Java class of each.
 */
package com.yashandb.core;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public final class DataType {
    private static final Map<Integer, DataType> BY_CODE = new HashMap<>();

    static {
        add(0, Types.OTHER, "UNKNOWN", "java.lang.Object");
        add(1, Types.BOOLEAN, "BOOLEAN", "java.lang.Boolean");
        add(2, Types.TINYINT, "TINYINT", "java.lang.Integer");
        add(3, Types.SMALLINT, "SMALLINT", "java.lang.Integer");
        add(4, Types.INTEGER, "INTEGER", "java.lang.Integer");
        add(5, Types.BIGINT, "BIGINT", "java.lang.Long");
        add(6, 3003, "UTINYINT", "java.math.BigInteger");
        add(7, 3004, "USMALLINT", "java.math.BigInteger");
        add(8, 3005, "UINTEGER", "java.math.BigInteger");
        add(9, 3006, "UBIGINT", "java.math.BigInteger");
        add(10, Types.REAL, "FLOAT", "java.lang.Float");
        add(11, Types.DOUBLE, "DOUBLE", "java.lang.Double");
        add(12, Types.NUMERIC, "NUMBER", "java.math.BigDecimal");
        add(13, Types.DATE, "DATE", "java.sql.Date");
        add(14, Types.DATE, "SHORTDATE", "java.sql.Date");
        add(15, Types.TIME, "TIME", "java.sql.Time");
        add(16, Types.TIMESTAMP, "TIMESTAMP", "java.sql.Timestamp");
        add(17, 3002, "TIMESTAMP WITH LOCAL TIME ZONE", "java.lang.String");
        add(18, 3001, "TIMESTAMP WITH TIME ZONE", "java.lang.String");
        add(19, 3010, "INTERVAL YEAR TO MONTH", "java.lang.String");
        add(20, 3011, "INTERVAL DAY TO SECOND", "java.lang.String");
        add(24, Types.CHAR, "CHAR", "java.lang.String");
        add(25, Types.NCHAR, "NCHAR", "java.lang.String");
        add(26, Types.VARCHAR, "VARCHAR", "java.lang.String");
        add(27, Types.NVARCHAR, "NVARCHAR", "java.lang.String");
        add(28, Types.VARBINARY, "RAW", "[B");
        add(29, Types.CLOB, "CLOB", "java.lang.String");
        add(30, Types.BLOB, "BLOB", "[B");
        add(31, Types.BIT, "BIT", "java.lang.Boolean");
        add(32, Types.ROWID, "ROWID", "java.lang.String");
        add(33, Types.NCLOB, "NCLOB", "java.lang.String");
        add(34, 3008, "CURSOR", "java.sql.ResultSet");
        add(35, 3009, "JSON", "com.yashandb.json.YasonValue");
        add(36, Types.STRUCT, "UDT OBJECT", "java.sql.Struct");
        add(37, Types.ARRAY, "UDT VARRAY", "java.sql.Array");
        add(38, Types.ARRAY, "UDT NESTED TABLE", "java.sql.Array");
        add(39, Types.SQLXML, "XMLTYPE", "java.sql.SQLXML");
        add(40, Types.REAL, "BINARY_FLOAT", "java.math.BigDecimal");
        add(247, Types.STRUCT, "RECORD", "java.sql.Struct");
        add(-1, Types.LONGVARBINARY, "RAW STREAM", "[B");
        add(-2, Types.LONGVARCHAR, "VARCHAR STREAM", "java.lang.String");
        add(-3, 3009, "JSON STREAM", "com.yashandb.json.YasonValue");
    }

    public final int code;
    public final int sqlType;
    public final String name;
    public final String className;

    private DataType(int code, int sqlType, String name, String className) {
        this.code = code;
        this.sqlType = sqlType;
        this.name = name;
        this.className = className;
    }

    private static void add(int code, int sqlType, String name, String className) {
        BY_CODE.put(code, new DataType(code, sqlType, name, className));
    }

    /**
     * The row of a type code, or UNKNOWN's for a code the table lacks.
     */
    public static DataType of(int code) {
        return BY_CODE.getOrDefault(code, BY_CODE.get(0));
    }

    public static Iterable<DataType> all() {
        return BY_CODE.values();
    }

    public static String getTypeName(int code) {
        return of(code).name;
    }
}
