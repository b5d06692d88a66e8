/*
 * Stand-in for the database's JDBC driver: exception factory.
 */
package com.yashandb.jdbc.exception;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

public final class SQLError {
    private SQLError() {
    }

    public static SQLException createSQLFeatureNotSupportedException(Class<?> caller, String method) {
        return new SQLFeatureNotSupportedException(caller.getSimpleName() + "." + method + " is not supported");
    }
}
