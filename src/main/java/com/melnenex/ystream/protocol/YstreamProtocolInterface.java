package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.exception.YstreamLinkException;
import com.melnenex.ystream.protocol.receive.ReceivePacket;
import com.melnenex.ystream.protocol.send.SendPacket;
import com.melnenex.ystream.result.Position;

import java.io.IOException;
import java.sql.SQLException;

import org.slf4j.Marker;

/**
 * Only the client protocol shown here implements this contract.
 */
@Internal
public interface YstreamProtocolInterface {
    /**
     * init YstreamProtocol.
     *
     * @param jdbcWrapper    jdbc wrapper.
     * @param ystreamConfig the cdc config.
     * @param marker        the log marker.
     * @throws SQLException           If there is an exception.
     * @throws YstreamLinkException If there is an exception.
     * @throws IOException If there is an exception.
     */
    void init(JdbcWrapperInterface jdbcWrapper, YstreamConfig<?> ystreamConfig, Marker marker) throws SQLException, YstreamLinkException, IOException;

    /**
     * receive packet.
     *
     * @return {@link ReceivePacket}.
     * @throws SQLException           If there is an exception.
     * @throws YstreamLinkException If there is an exception.
     * @throws InterruptedException If there is an exception.
     */
    ReceivePacket receivePacket() throws SQLException, YstreamLinkException, InterruptedException;

    /**
     * send attach packet and read the attach reply.
     *
     * @throws YstreamLinkException this exception if an error occurs.
     * @throws SQLException           this exception if an error occurs.
     */
    void attach() throws SQLException, YstreamLinkException;

    /**
     * send detach packet.
     *
     * @throws SQLException this exception if an error occurs.
     */
    void detach() throws SQLException;

    /**
     * send packet.
     *
     * @param sendPacket send packet.
     * @throws SQLException this exception if an error occurs.
     */
    void sendPacket(SendPacket sendPacket) throws SQLException;

    /**
     * send applied position.
     *
     * @param appliedPosition       client applied position.
     * @param lastReceivedPosition  last received position.
     * @param receiveCkptTime       the time to receive ckpt.
     * @param parserCkptTime        the time to parser ckpt.
     * @param seq                   the seq of ckpt.
     * @param keepAlive             if keep alive heartbeat.
     *
     * @throws SQLException this exception if an error occurs.
     */
    void appliedPosition(Position appliedPosition, Position lastReceivedPosition, Long receiveCkptTime, Long parserCkptTime, Long seq, boolean keepAlive) throws SQLException;
}
