package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.yashandb.jdbc.YasConnection;
import com.yashandb.protocol.Packet;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.concurrent.locks.Lock;

/**
 * 连接包装类
 */
@Internal
public interface JdbcWrapperInterface extends AutoCloseable {

    /**
     * 连接
     *
     * @param ystreamConfig ystream 配置
     * @throws SQLException 异常
     */
    void connect(YstreamConfig<?> ystreamConfig) throws SQLException;

    /**
     * 初始化
     */
    void initSocket();

    /**
     * 发送请求
     *
     * @param packet packet
     * @throws SQLException 异常
     */
    void sendPacket(Packet packet) throws SQLException;

    /**
     * 获取请求
     *
     * @return packet
     * @throws SQLException 异常
     */
    Packet receivePacket() throws SQLException;

    /**
     * get Connection
     *
     * @return connection
     */
    YasConnection getConn();

    /**
     * 获取当前保存的服务端字符集
     *
     * @return 字符集
     */
    Charset getCharset();

    /**
     * 获取ncharset
     *
     * @return nchar
     */
    Charset getNationalCharset();

    /**
     * Narrows AutoCloseable's Exception to SQLException, so try-with-resources only needs to
     * handle SQLException.
     */
    @Override
    void close() throws SQLException;

    /**
     * 取消同步连接。
     */
    void abort();

    /**
     * 获取底层锁
     *
     * @return 底层锁
     */
    Lock getConnLock();

    /**
     * 是否断开
     *
     * @return 是否断开
     * @throws SQLException 异常
     */
    boolean isClosed() throws SQLException;
}
