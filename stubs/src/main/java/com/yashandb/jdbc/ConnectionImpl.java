/*
 * Stand-in for the database's JDBC driver: a connection to the server stand-in. It logs in with
 * the connection properties (defaults included) as UTF-8 key=value lines and keeps the session
 * the server answers with (charset id, national charset id; the session id after them isn't
 * needed). socketTimeout, in seconds, is the socket's read timeout. Only what the library calls
 * works; the other java.sql.Connection methods throw SQLFeatureNotSupportedException.
 */
package com.yashandb.jdbc;

import com.yashandb.Session;
import com.yashandb.protocol.ErrorBuffer;
import com.yashandb.protocol.MsgType;
import com.yashandb.protocol.Packet;
import com.yashandb.protocol.Protocol;
import com.yashandb.util.ByteConverter;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ConnectionImpl implements YasConnection {
    private final Socket socket;
    private final Protocol protocol;
    private final Session session;
    private volatile boolean closed;

    public ConnectionImpl(String host, int port, String database, Properties info) throws SQLException {
        try {
            socket = new Socket(host, port);
            String timeout = info.getProperty("socketTimeout");
            if (timeout != null) {
                socket.setSoTimeout(Integer.parseInt(timeout) * 1000);
            }
            protocol = new Protocol(socket);
        } catch (IOException e) {
            throw new SQLException("Can't connect to " + host + ":" + port + ": " + e.getMessage(), "08001", e);
        }
        StringBuilder login = new StringBuilder("database=").append(database).append('\n');
        for (String name : info.stringPropertyNames()) {
            login.append(name).append('=').append(info.getProperty(name)).append('\n');
        }
        Packet packet = new Packet(Packet.HEAD_SIZE, StandardCharsets.UTF_8);
        packet.writeBytes(new byte[Packet.HEAD_SIZE]);
        packet.writeBytes(login.toString().getBytes(StandardCharsets.UTF_8));
        packet.setCmd(MsgType.LOGIN);
        byte[] reply;
        try {
            protocol.sendPacket(packet);
            Packet answer = protocol.receivePacket();
            reply = answer.getBuffer();
            if (reply[5] != 0) {
                ErrorBuffer error = new ErrorBuffer(answer, StandardCharsets.UTF_8);
                throw new SQLException(error.getErrorMsg(), "28000", error.getErrorCode());
            }
        } catch (SQLException e) {
            closeSocket();
            throw e;
        }
        session = new Session((short) ByteConverter.littleEndian(reply, 9, 2), (short) ByteConverter.littleEndian(reply, 11, 2));
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException ignore) {
            // nothing left to release
        }
    }

    public Protocol getProtocol() {
        return protocol;
    }

    @Override
    public Session getSession() {
        return session;
    }

    /**
     * Sends a logout, then closes the socket; a server that already closed its end is no error.
     */
    @Override
    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        Packet logout = new Packet(Packet.HEAD_SIZE, StandardCharsets.UTF_8);
        logout.writeBytes(new byte[Packet.HEAD_SIZE]);
        logout.setCmd(MsgType.LOGOUT);
        try {
            protocol.sendPacket(logout);
        } catch (SQLException ignore) {
            // the server has gone already
        } finally {
            closeSocket();
        }
    }

    @Override
    public boolean isClosed() {
        return closed || socket.isClosed();
    }

    /**
     * Unlike java.sql.Connection, which throws SQLException for a null executor and makes abort on
     * a closed connection a no-op, this stub hands a null executor straight to execute, giving
     * NullPointerException, and queues another socket close even after close() has run.
     */
    @Override
    public void abort(Executor executor) {
        closed = true;
        executor.execute(this::closeSocket);
    }

    /**
     * Every Connection method below throws this in the stub, except the two setClientInfo
     * overloads, which throw SQLClientInfoException; a working JDBC driver's connection creates
     * statements, runs transactions and answers metadata queries instead.
     */
    private static SQLException unsupported() {
        return new SQLFeatureNotSupportedException("Not supported by the driver stand-in.");
    }

    @Override
    public Statement createStatement() throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        throw unsupported();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        throw unsupported();
    }

    @Override
    public void commit() throws SQLException {
        throw unsupported();
    }

    @Override
    public void rollback() throws SQLException {
        throw unsupported();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        throw unsupported();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        throw unsupported();
    }

    @Override
    public String getCatalog() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        throw unsupported();
    }

    @Override
    public void clearWarnings() throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        throw unsupported();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getHoldability() throws SQLException {
        throw unsupported();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        throw unsupported();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        throw unsupported();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        throw unsupported();
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw unsupported();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw unsupported();
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw unsupported();
    }

    @Override
    public Clob createClob() throws SQLException {
        throw unsupported();
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw unsupported();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw unsupported();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw unsupported();
    }

    /**
     * A JDBC connection answers isValid with true or false, throwing only for a negative timeout;
     * this stub throws for every timeout.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw unsupported();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw unsupported();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw unsupported();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw unsupported();
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        throw unsupported();
    }

    @Override
    public String getSchema() throws SQLException {
        throw unsupported();
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw unsupported();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        throw unsupported();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw unsupported();
    }

    /**
     * java.sql.Wrapper has isWrapperFor return a boolean, true at least when this object
     * implements the given interface; this stub throws for any interface, even YasConnection.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw unsupported();
    }
}
