/*
 * Stand-in for the database's JDBC driver: maps the logic log's column type codes to JDBC types.
 */
package com.yashandb.jdbc;

import com.yashandb.core.DataType;

import java.sql.SQLException;

public final class YasTypes {
    private YasTypes() {
    }

    public static int getSQLType(int yasType) {
        return DataType.of(yasType).sqlType;
    }

    /**
     * The lowest type code that maps to the given java.sql.Types value.
     */
    public static int getYasType(int sqlType) throws SQLException {
        Integer res = null;
        for (DataType type : DataType.all()) {
            if (type.sqlType == sqlType && type.code > 0 && (res == null || type.code < res)) {
                res = type.code;
            }
        }
        if (res == null) {
            throw new SQLException("Unsupported sql type: " + sqlType);
        }
        return res;
    }

    public static String getTypeClassName(int yasType) {
        return DataType.of(yasType).className;
    }
}
