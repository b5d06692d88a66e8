/*
 * Drives one client session of a change-stream link over a JDBC wrapper. init stores the wrapper,
 * config, marker and connection charset, then attaches. After that, receivePacket reads wire
 * packets, joins multi-part ones and hands each to the parser chosen by the command in its head.
 * Attach sends an attach packet carrying either an unset position or the configured recover
 * position, then reads one reply that sets the server version and mysql mode. appliedPosition and
 * detach build outgoing packets and pass them to sendPacket, which holds a lock. One seq counter
 * numbers every parsed packet, the attach reply included.
 */
package com.melnenex.ystream.protocol;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.exception.YstreamLinkException;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.protocol.receive.AttachReplyPacket;
import com.melnenex.ystream.protocol.receive.HeartbeatPacket;
import com.melnenex.ystream.protocol.receive.ReceivePacket;
import com.melnenex.ystream.protocol.receive.ReceivePacketEnum;
import com.melnenex.ystream.protocol.send.AttachPacket;
import com.melnenex.ystream.protocol.send.DetachPacket;
import com.melnenex.ystream.protocol.send.ReplyCkptPacket;
import com.melnenex.ystream.protocol.send.SendPacket;
import com.melnenex.ystream.result.Position;
import com.yashandb.protocol.Packet;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

@Internal
public final class YstreamProtocol implements YstreamProtocolInterface {

    private static final Logger LOG = LoggerFactory.getLogger(YstreamProtocol.class);
    /**
     * Start position sent by a START attach, so the server gets no earlier position from the
     * client.
     */
    private static final Position NULL_LAST_POSITION = Position.POSITION_UNSET;
    /**
     * Client protocol version written into every attach packet and logged next to the server
     * version.
     */
    private static final int VERSION = 5;
    /**
     * Logged in place of any checkpoint value that is null.
     */
    private static final String NOT_PARSER = "NOT PARSER";
    /**
     * Encodes outgoing and decodes incoming packets; it stays UTF-8 only until init replaces it
     * with the wrapper's charset.
     */
    private Charset charset = StandardCharsets.UTF_8;
    private Marker marker;
    private JdbcWrapperInterface jdbcWrapper;
    private YstreamConfig<?> cdcConfig;
    /**
     * Holds the parts of one logical packet until a part arrives without the more-data flag; it is
     * cleared when a receive starts and once that packet is parsed.
     */
    private final List<byte[]> packetBuffer = new ArrayList<>();
    /**
     * Handed to each parsed packet and then incremented, so attach replies, heartbeats and
     * checkpoints all advance it.
     */
    private long seq;
    /**
     * Makes sendPacket exclusive, so two threads never call the wrapper's send at the same time.
     */
    private final Lock sendPacketLock = new ReentrantLock();
    /**
     * Taken from the attach reply and 0 until an attach completes; it decides whether keep-alive
     * checkpoints are sent.
     */
    private int serverVersion;
    /**
     * Set from the flag bit of the attach reply; the public setter can overwrite it afterwards.
     */
    private boolean mysqlMode;

    @Override
    public void init(JdbcWrapperInterface jdbcWrapper, YstreamConfig<?> ystreamConfig, Marker marker) throws SQLException, YstreamLinkException, IOException {
        this.jdbcWrapper = jdbcWrapper;
        this.cdcConfig = ystreamConfig;
        this.marker = marker;
        // The charset must be set before attach, because the attach packet and its reply are coded
        // with it.
        this.charset = jdbcWrapper.getCharset();

        // Attach runs last because it reads the config and marker stored above.
        attach();
    }

    @Override
    public ReceivePacket receivePacket() throws SQLException, YstreamLinkException, InterruptedException {
        // Sum of the sizes of all parts, and each part's size counts its own head.
        int len = 0;
        // Parts left by a receive that failed midway belong to no packet.
        packetBuffer.clear();
        while (true) {
            final Packet packet = jdbcWrapper.receivePacket();
            // Checked after each blocking read, so a part that arrived just before the interrupt
            // is dropped with the unfinished packet.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Thread is interrupted.");
            }

            final byte[] bf = packet.getBuffer();
            final PacketHead head = PacketHeadInterface.parsing(bf);
            // A failed reply is rejected here, before its size is used to copy bytes.
            PacketHeadInterface.judgeSuccessOrThrow(head, packet, charset);
            int size = (int) head.getSize();
            len += size;
            // Only the first size bytes of the wrapper's buffer, head included, belong to this
            // part.
            final byte[] realBf = new byte[size];
            System.arraycopy(bf, 0, realBf, 0, size);
            packetBuffer.add(realBf);
            // A part without the more-data flag closes the logical packet.
            if (!head.isMoreData()) {
                byte[] buffer;
                final byte[] firstPart = packetBuffer.get(0);
                if (packetBuffer.size() == 1) {
                    buffer = firstPart;
                } else {
                    // each packet starts with a 9-byte head; keep only the first one
                    int packetSize = len - (packetBuffer.size() - 1) * PacketHeadInterface.LEN;
                    buffer = new byte[packetSize];
                    int offset = PacketHeadInterface.LEN;
                    System.arraycopy(firstPart, 0, buffer, 0, PacketHeadInterface.LEN);
                    // Bodies are appended in arrival order, and the first part's own body goes
                    // straight after the copied head.
                    for (byte[] bytes : packetBuffer) {
                        final int bodyLen = bytes.length - PacketHeadInterface.LEN;
                        System.arraycopy(bytes, PacketHeadInterface.LEN, buffer, offset, bodyLen);
                        offset += bodyLen;
                    }
                    // The head now reports the joined size, so the parser sees a single packet.
                    head.setSize(packetSize);
                }
                return getReceivePacket(head, buffer);
            }
        }
    }

    /**
     * Clears the buffer before parsing, so a parser exception leaves no parts behind, then maps
     * the custom command to a packet type; an unknown command throws.
     */
    private ReceivePacket getReceivePacket(PacketHead head, byte[] buffer) {
        packetBuffer.clear();
        ReceivePacketEnum packetType = ReceivePacketEnum.getPacketType(head.getCustomCmd());
        if (packetType == null) {
            throw new YstreamUnexpectedException(String.format("Protocol error, cmd: %s.",
                    head.getCustomCmd()));
        }
        if (packetType == ReceivePacketEnum.CkptPacketType) {
            LOG.info("Receive ckpt seq: {}", this.seq);
            // The logged seq is the one this checkpoint receives, since the increment happens only
            // after the value is passed.
            return packetType.getParsingFunction().parsing(buffer, head, this.seq++, charset);
        }
        // Heartbeats are only logged here, and the caller gets null instead of a packet.
        if (packetType == ReceivePacketEnum.HeartBeatType) {
            HeartbeatPacket heartbeat = (HeartbeatPacket) packetType.getParsingFunction().parsing(buffer, head, this.seq++, charset);
            LOG.info("Receive hearbeat timestamp: {}({})", heartbeat.getLocalDateTime(), heartbeat.getTimeStamp());
            return null;
        }

        return packetType.getParsingFunction().parsing(buffer, head, this.seq++, charset);
    }

    @Override
    public void attach() throws SQLException, YstreamLinkException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    marker,
                    "Start attach, serverName {}.",
                    cdcConfig.getServerName());
        }

        final AttachPacket attachPacket = new AttachPacket();
        attachPacket.setCharset(charset);
        attachPacket.setVersion(VERSION);
        attachPacket.setServerName(cdcConfig.getServerName());

        // START attaches from the unset position and RECOVER from the configured recover position;
        // any other mode throws before anything is sent.
        switch (cdcConfig.getStartMode()) {
            case START:
                startAttach(attachPacket, jdbcWrapper);
                break;
            case RECOVER:
                recoverAttach(attachPacket, cdcConfig, jdbcWrapper);
                break;
            default:
                throw new YstreamUnexpectedException(String.format("Not support startMode: %s.", cdcConfig.getStartMode()));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    marker,
                    "Attach successful, serverName {}.",
                    cdcConfig.getServerName());
        }
    }

    @Override
    public void detach() throws SQLException {
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    marker,
                    "Start detach, serverName {}.",
                    cdcConfig.getServerName());
        }
        final DetachPacket detachPacket = new DetachPacket();
        detachPacket.setCharset(charset);
        detachPacket.setServerName(cdcConfig.getServerName());
        // Only sends; no reply is read afterwards.
        sendPacket(detachPacket);
        if (LOG.isDebugEnabled()) {
            LOG.debug(
                    marker,
                    "Detach successful, serverName {}.",
                    cdcConfig.getServerName());
        }
    }

    @Override
    public void sendPacket(final SendPacket sendPacket) throws SQLException {
        sendPacketLock.lock();
        try {
            // The packet is encoded with the current charset inside the lock, so encoding and
            // sending happen as one step.
            jdbcWrapper.sendPacket(sendPacket.getJdbcPacket(charset));
        } finally {
            sendPacketLock.unlock();
        }
    }

    @Override
    public void appliedPosition(final Position appliedPosition,
                                final Position lastReceivedPosition,
                                final Long receiveCkptTime,
                                final Long parserCkptTime,
                                final Long seq,
                                final boolean keepAlive)
            throws SQLException {
        // Only keep-alive calls can be skipped below, so a non-keep-alive call always has its
        // positions checked and is always sent.
        final ReplyCkptPacket replyCkptPacket = getReplyCkptPacket(appliedPosition, lastReceivedPosition, keepAlive);
        // For a server older than VERSION2, a keep-alive call returns without logging or sending
        // anything.
        if (keepAlive && serverVersion < ServerVersionManager.VERSION2) {
            return;
        }
        // Null values are logged as NOT PARSER, and diff is parserCkptTime minus receiveCkptTime
        // when both are set, e.g. 1500 - 1200 gives 300.
        LOG.info(marker, "Send ckpt(seq: {}, keepAlive: {}): {}, receiveCkptTime: {}, parserCkptTime: {}, diff: {}.",
                seq == null ? NOT_PARSER : seq,
                keepAlive,
                appliedPosition == null ? NOT_PARSER : appliedPosition,
                receiveCkptTime == null ? NOT_PARSER : receiveCkptTime,
                parserCkptTime == null ? NOT_PARSER : parserCkptTime,
                parserCkptTime == null || receiveCkptTime == null ? NOT_PARSER : parserCkptTime - receiveCkptTime);
        sendPacket(replyCkptPacket);
    }

    /**
     * A keep-alive packet carries only its flag. Otherwise both positions are set, so both must be
     * non-null for compareTo, and the applied position may not be ahead of the received one.
     */
    private ReplyCkptPacket getReplyCkptPacket(Position appliedPosition, Position lastReceivedPosition, boolean keepAlive) {
        final ReplyCkptPacket replyCkptPacket = new ReplyCkptPacket();

        if (keepAlive) {
            replyCkptPacket.setKeepAlive(true);
        } else {
            // A compareTo result above zero means the applied position lies beyond the last
            // received position, and that throws.
            if (appliedPosition.compareTo(lastReceivedPosition) > 0) {
                throw new YstreamIllegalArgumentException(String.format(
                        "appliedPosition[%s] must not be less than lastReceivedPosition[%s].",
                        appliedPosition,
                        lastReceivedPosition));
            }
            replyCkptPacket.setLastReceivedPosition(lastReceivedPosition);
            replyCkptPacket.setClientAppliedPosition(appliedPosition);
        }
        return replyCkptPacket;
    }

    private void recoverAttach(AttachPacket attachPacket,
                               YstreamConfig<?> cdcConfig,
                               JdbcWrapperInterface jdbcWrapper) throws SQLException, YstreamLinkException {
        attachPacket.setLastPosition(cdcConfig.getRecoverPosition());
        sendPacket(attachPacket);

        // Unlike receivePacket, the reply is read as a single part, with no joining of more-data
        // parts.
        Packet packet = jdbcWrapper.receivePacket();
        final PacketHead receiveAckPacketHead = PacketHeadInterface.parsing(packet.getBuffer());
        PacketHeadInterface.judgeSuccessOrThrow(receiveAckPacketHead, packet, charset);
        recordServerVersion(receiveAckPacketHead, packet);
    }

    private void startAttach(AttachPacket attachPacket, JdbcWrapperInterface jdbcWrapper) throws SQLException, YstreamLinkException {
        attachPacket.setLastPosition(NULL_LAST_POSITION);
        sendPacket(attachPacket);
        Packet packet = jdbcWrapper.receivePacket();
        final PacketHead receiveAckPacketHead = PacketHeadInterface.parsing(packet.getBuffer());
        PacketHeadInterface.judgeSuccessOrThrow(receiveAckPacketHead, packet, charset);
        recordServerVersion(receiveAckPacketHead, packet);
    }

    /**
     * Copies the first getSize() bytes of the reply, parses them as an attach reply and stores its
     * version and mysql flag. Math.toIntExact throws ArithmeticException if the size does not fit
     * in an int. The parse also uses up one seq value.
     */
    private void recordServerVersion(PacketHead receiveAckPacketHead, Packet packet) {
        final byte[] bytes = new byte[Math.toIntExact(receiveAckPacketHead.getSize())];
        System.arraycopy(packet.getBuffer(), 0, bytes, 0, bytes.length);
        final AttachReplyPacket attachReplyPacket = (AttachReplyPacket) ReceivePacketEnum.AttachReplyType
                .getParsingFunction().parsing(bytes, receiveAckPacketHead, seq++, charset);
        serverVersion = attachReplyPacket.getVersion();
        mysqlMode = attachReplyPacket.getIsMysqlMode();
        LOG.info(marker, "Client version: {}, Server version: {}, server mysql mode: {}.", VERSION, serverVersion, mysqlMode);
    }

    public boolean isMysqlMode() {
        return mysqlMode;
    }

    public void setMysqlMode(boolean mysqlMode) {
        this.mysqlMode = mysqlMode;
    }

}
