/*
 * Stand-in for the database's JDBC driver: a connection with its session.
 */
package com.yashandb.jdbc;

import com.yashandb.Session;

import java.sql.Connection;

public interface YasConnection extends Connection {
    Session getSession();
}
