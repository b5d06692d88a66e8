/*
 * Stand-in for the database's JDBC driver: hands out the accessor that decodes a column type.
 */
package com.yashandb.protocol.accessor;

import com.yashandb.Session;

import java.sql.SQLException;

public final class AccessorFactory {
    private AccessorFactory() {
    }

    public static Accessor generateAccessorByDataType(int columnTypeCode, Session session) throws SQLException {
        return new Accessor(columnTypeCode, session);
    }
}
