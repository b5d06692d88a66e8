/*
 * Stand-in for the database's JDBC driver: the java.sql.Driver for jdbc:yasdb://host:port/db URLs,
 * registered in META-INF/services; loading the class registers it with DriverManager.
 */
package com.yashandb.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YasDriver implements Driver {
    private static final Pattern URL = Pattern.compile("jdbc:yasdb://([^:/]+):(\\d+)/(.*)");

    static {
        try {
            DriverManager.registerDriver(new YasDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher matcher = URL.matcher(url);
        if (!matcher.matches()) {
            return null;
        }
        return new ConnectionImpl(matcher.group(1), Integer.parseInt(matcher.group(2)), matcher.group(3), info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return URL.matcher(url).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
