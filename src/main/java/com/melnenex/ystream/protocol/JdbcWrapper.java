/*
 * Opens a YashanDB JDBC connection from a YstreamConfig and exposes the driver's protocol object,
 * so callers can send and receive raw packets over that connection. The constructor connects at
 * once: connect builds the properties and URL, and initSocket then caches the protocol from the
 * new connection, which sendPacket and receivePacket both need. close, abort and isClosed
 * serialize on one ReentrantLock, which getConnLock also hands out. Both close paths leave the
 * connection null, so isClosed reports true afterwards.
 */
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.exception.YstreamCloseException;
import com.yashandb.jdbc.ConnectionImpl;
import com.yashandb.jdbc.YasConnection;
import com.yashandb.protocol.Packet;
import com.yashandb.protocol.Protocol;
import com.yashandb.util.CharacterSet;

import java.nio.charset.Charset;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * 连接包装类
 */
@Internal
public class JdbcWrapper implements JdbcWrapperInterface {
    private static final Logger LOG = LoggerFactory.getLogger(JdbcWrapper.class);
    /**
     * jdbc 连接串
     */
    private static final String URL_FORMAT = "jdbc:yasdb://%s:%s/%s";
    /**
     * 通信等待超时参数
     */
    private static final String CLIENT_RESPONSE_TIMEOUT = "socketTimeout";
    /**
     * 用户名参数
     */
    private static final String USER = "user";
    /**
     * 密码参数
     */
    private static final String PASSWORD = "password";
    /**
     * 关闭连接自带的心跳参数
     */
    private static final String HEARTBEAT_SWITCH = "heartbeatSwitch";
    private static final String OFF = "OFF";
    /**
     * clientName
     */
    private static final String CLIENT_NAME = "clientName";
    /**
     * The config's server name is appended, so server name "s1" gives clientName "ystream-s1".
     */
    private static final String YSTREAM = "ystream-";
    /**
     * Attached to the packet and abort log calls.
     */
    private final Marker marker;
    /**
     * jdbc 连接对象
     */
    private ConnectionImpl connection;
    /**
     * 协议交互对象
     */
    private Protocol protocol;
    /**
     * 连接锁
     */
    private final ReentrantLock connLock = new ReentrantLock();

    /**
     * A constructed wrapper already holds a live connection and protocol; a failing connect
     * propagates its SQLException out of the constructor.
     */
    public JdbcWrapper(Marker marker, YstreamConfig<?> ystreamConfig) throws SQLException {
        this.marker = marker;
        connect(ystreamConfig);
    }

    /**
     * 建立连接
     *
     * @param ystreamConfig 配置
     * @throws SQLException 异常
     */
    @Override
    public void connect(YstreamConfig<?> ystreamConfig) throws SQLException {
        // The config's properties become defaults of a new Properties object, so the setProperty
        // calls below override them without changing the config's own object.
        Properties conf = new Properties(ystreamConfig.getConnectProperties());
        conf.setProperty(USER, ystreamConfig.getUser());
        conf.setProperty(PASSWORD, ystreamConfig.getPassword());
        conf.setProperty(CLIENT_RESPONSE_TIMEOUT, String.valueOf(ystreamConfig.getClientResponseTimeout()));
        conf.setProperty(HEARTBEAT_SWITCH, OFF);
        conf.setProperty(CLIENT_NAME, YSTREAM + ystreamConfig.getServerName());
        // Only MySQL mode sets compatVector; otherwise the value, if any, comes from the connect
        // properties.
        if (ystreamConfig.isMysqlMode()) {
            conf.setProperty("compatVector", "mysql");
            LOG.info("connect with mysql mode.");
        } else {
            LOG.info("connect with yashan mode.");
        }
        String addrUrl = String.format(URL_FORMAT,
                ystreamConfig.getHost(),
                ystreamConfig.getPort(),
                ystreamConfig.getDatabase() == null ? "" : ystreamConfig.getDatabase());
        // The cast relies on the driver returning its ConnectionImpl, whose getProtocol is what
        // initSocket reads.
        connection = (ConnectionImpl) DriverManager.getConnection(addrUrl, conf);
        initSocket();
    }

    /**
     * Must run after connection is assigned; called while connection is null it throws
     * NullPointerException.
     */
    @Override
    public void initSocket() {
        // 获取协议交互对象
        protocol = connection.getProtocol();
    }

    /**
     * 发送数据
     *
     * @param packet 数据包装类
     * @throws SQLException 异常
     */
    @Override
    public void sendPacket(Packet packet) throws SQLException {
        // At trace level the first nine bytes, the header length, are logged, so the buffer must
        // hold at least nine bytes; at debug level only a short note is logged.
        if (LOG.isDebugEnabled()) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(marker, "send packet. First 9 bytes: {},{},{},{},{},{},{},{},{}.",
                        packet.getBuffer()[0],
                        packet.getBuffer()[1],
                        packet.getBuffer()[2],
                        packet.getBuffer()[3],
                        packet.getBuffer()[4],
                        packet.getBuffer()[5],
                        packet.getBuffer()[6],
                        packet.getBuffer()[7],
                        packet.getBuffer()[8]);
            } else {
                LOG.debug(marker, "send packet.");
            }
        }
        // Uses the protocol cached by initSocket, which this class never resets, even after close
        // sets connection to null.
        protocol.sendPacket(packet);
    }

    /**
     * 接收数据
     *
     * @return 数据
     * @throws SQLException 异常
     */
    @Override
    public Packet receivePacket() throws SQLException {
        Packet res = protocol.receivePacket();
        if (LOG.isTraceEnabled()) {
            LOG.trace(marker, "receive packet, First 9 bytes: {},{},{},{},{},{},{},{},{}.",
                    res.getBuffer()[0],
                    res.getBuffer()[1],
                    res.getBuffer()[2],
                    res.getBuffer()[3],
                    res.getBuffer()[4],
                    res.getBuffer()[5],
                    res.getBuffer()[6],
                    res.getBuffer()[7],
                    res.getBuffer()[8]);
            // The header is parsed only for this log line, and the parsed object is then
            // discarded.
            LOG.trace(marker, PacketHeadInterface.parsing(res.getBuffer()).toString());
        }
        return res;
    }

    /**
     * 获取jdbc连接
     *
     * @return jdbc 连接
     */
    @Override
    public YasConnection getConn() {
        return this.connection;
    }

    @Override
    public Charset getCharset() {
        // Converts the session's charset identifier through the driver's CharacterSet; after close
        // or abort, connection is null and this throws NullPointerException.
        return CharacterSet.getCharSet(connection.getSession().getCharset());
    }

    @Override
    public Charset getNationalCharset() {
        return CharacterSet.getCharSet(connection.getSession().getNCharset());
    }

    /**
     * 断开连接
     *
     * @throws SQLException 异常
     */
    @Override
    public void close() throws SQLException {
        connLock.lock();
        try {
            if (connection != null) {
                connection.close();
            }
        } finally {
            // Clearing the field in finally means the wrapper counts as closed even when
            // connection.close throws.
            connection = null;
            connLock.unlock();
        }
    }

    @Override
    public void abort() {
        connLock.lock();
        try {
            if (connection == null) {
                return;
            }
            // The driver's abort runs on a one-thread pool. shutdown lets that pool end once the
            // task finishes, and the wait is capped at three seconds, after which only a warning
            // is logged.
            ExecutorService abort = Executors.newFixedThreadPool(1, r -> new Thread(r, "Ystream-Conn-abort"));
            getConn().abort(abort);
            abort.shutdown();
            if (!abort.awaitTermination(3, TimeUnit.SECONDS)) {
                LOG.warn(marker, "JDBC conn abort timeout 3s.");
            }
        } catch (SQLException e) {
            // The SQLException is wrapped in YstreamCloseException only to build the warning text;
            // nothing is rethrown.
            LOG.warn(marker, "Fetch-thread Interrupt, close Connection: {}.", new YstreamCloseException(e.getMessage(), e).getMessage());
        } catch (InterruptedException e) {
            LOG.warn(marker, "Close thread interrupted.");
            // Restores the interrupt flag that the interrupted awaitTermination cleared, so
            // callers can still observe it.
            Thread.currentThread().interrupt();
        } finally {
            // The early return and both error paths all pass through here, so abort always leaves
            // connection null.
            connection = null;
            connLock.unlock();
        }
    }

    /**
     * 获取底层锁
     *
     * @return 底层锁
     */
    @Override
    public Lock getConnLock() {
        return connLock;
    }

    @Override
    public boolean isClosed() throws SQLException {
        connLock.lock();
        try {
            // Once close or abort has set the connection to null, the wrapper is closed.
            if (connection == null) {
                return true;
            }
            return connection.isClosed();
        } finally {
            connLock.unlock();
        }
    }
}
