/*
 * Streams change records from the database server to a caller: a fetch thread reads packets into a
 * bounded queue, innerNext parses them into records, and next() hands each record with its table
 * metadata to the configured deserializer. open must run once before next; it builds the queues,
 * connects, checks that the server and client modes agree, and only then starts the threads. In
 * async mode a second thread runs innerNext and feeds asyncDeserializeQueue, so next() only polls
 * that queue. Failures on the background threads are stored and rethrown by the next call to next.
 * close stops both loops and waits up to about three seconds for the fetch thread to detach before
 * it aborts the connection.
 */
package com.melnenex.ystream;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.deserializer.Deserializer;
import com.melnenex.ystream.exception.YstreamCloseException;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.exception.YstreamLinkException;
import com.melnenex.ystream.exception.YstreamOpenException;
import com.melnenex.ystream.exception.YstreamRuntimeException;
import com.melnenex.ystream.exception.YstreamSqlException;
import com.melnenex.ystream.exception.YstreamUnexpectedException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;
import com.melnenex.ystream.metadata.MetadataManager;
import com.melnenex.ystream.metadata.Table;
import com.melnenex.ystream.metadata.TableMetadata;
import com.melnenex.ystream.metadata.TableType;
import com.melnenex.ystream.protocol.JdbcWrapper;
import com.melnenex.ystream.protocol.JdbcWrapperInterface;
import com.melnenex.ystream.protocol.YstreamProtocol;
import com.melnenex.ystream.protocol.YstreamProtocolInterface;
import com.melnenex.ystream.protocol.receive.CkptPacket;
import com.melnenex.ystream.protocol.receive.ReceivePacket;
import com.melnenex.ystream.protocol.receive.ReceivePacketEnum;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.result.TableInterface;
import com.melnenex.ystream.result.YstreamCheckpoint;
import com.melnenex.ystream.result.YstreamDdl;
import com.melnenex.ystream.result.YstreamLcrInterface;
import com.melnenex.ystream.result.YstreamResult;
import com.melnenex.ystream.result.YstreamResultParser;
import com.melnenex.ystream.result.YstreamXactInterface;
import com.melnenex.ystream.util.YstreamUtil;
import com.yashandb.conf.YasProperty;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

@Internal
final class DefaultYstreamClientBoot<T> implements YstreamClientBoot<T> {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultYstreamClientBoot.class);

    private YstreamConfig<?> ystreamConfig;
    /**
     * Volatile because close and the fetch thread's finally block both read it from different
     * threads.
     */
    private volatile JdbcWrapperInterface jdbcWrapper;

    /**
     * Bounded by the configured queue size. The fetch thread fills it and innerNext drains it, so
     * a slow consumer blocks fetching rather than growing memory.
     */
    private BlockingQueue<ReceivePacket> receiveQueue;
    /**
     * Guards ckptCondition: the fetch thread waits on it at a checkpoint until the consumer
     * empties receiveQueue, and signalCkptPut wakes it.
     */
    private final Lock receiveQueueLock = new ReentrantLock();
    private final Condition ckptCondition = receiveQueueLock.newCondition();

    /**
     * Created only in async mode: waitDdl waits on the condition and signalDdlPut signals it.
     */
    private Lock asyncDeserializerQueueLock;
    private Condition asyncDeserializerCondition;

    // the exception raised by the background threads
    private volatile Exception ystreamAsyncException;
    /**
     * Moves NOT_OPEN to RUNNING in open and to CLOSE in close, and never back, so an instance can
     * be opened only once. Volatile so both background loops see CLOSE.
     */
    private volatile RunningState runningState = RunningState.NOT_OPEN;
    private Thread fetchThread;
    // the deserializer thread
    private Thread deserializerThread;
    private Deserializer<T> deserializer;

    /**
     * Records the deserializer thread has produced but next() has not yet taken; its capacity
     * limits how far that thread can run ahead.
     */
    private ArrayBlockingQueue<YstreamLcrInterface> asyncDeserializeQueue;

    private YstreamProtocol ystreamProtocol;

    /**
     * One packet can parse into several results; the rest wait here between innerNext calls and
     * are served before another packet is polled.
     */
    private Queue<YstreamResult> ystreamResultCache;
    private YstreamResultParser ystreamResultParser;

    private MetadataManager metadataManager;

    /**
     * Volatile because the caller sets it through setAppliedPosition while the fetch thread reads
     * it in waitCkpt.
     */
    private volatile Position appliedPosition;
    /**
     * Position of the latest delivered record that moves the stream forward; it is reported to the
     * server together with appliedPosition.
     */
    private Position lastReceivedPosition;
    private Marker marker;

    /**
     * Number of one-second offer attempts for the current packet; it is used only to space out
     * warnings.
     */
    private int fetchTimeOut;

    /**
     * Charset setup is deferred to the first innerNext call, by which point the connection exists.
     */
    private boolean firstNext = true;

    private DefaultYstreamClientBoot() {
    }

    public static <T> DefaultYstreamClientBoot<T> getInstance() {
        LOG.info("Create a YstreamClientBoot!");
        return new DefaultYstreamClientBoot<>();
    }

    /**
     * Both the JDBC wrapper and the protocol are created here; SQL and IO failures become
     * YstreamOpenException so open reports one exception type.
     */
    private void connectServer() throws YstreamException {
        try {
            jdbcWrapper = new JdbcWrapper(marker, ystreamConfig);
            ystreamProtocol = new YstreamProtocol();
            ystreamProtocol.init(jdbcWrapper, ystreamConfig, marker);
        } catch (SQLException | IOException e) {
            throw new YstreamOpenException(e.getMessage(), e);
        }
    }

    @Override
    public void open(YstreamConfig<T> ystreamConfig) throws YstreamException {
        if (runningState != RunningState.NOT_OPEN) {
            throw new YstreamUnsupportedOperationException(String.format("State in %s. not support call open.", runningState.toString()));
        }
        // The state is set before any setup step, so even if open fails later a second open call
        // is still rejected.
        runningState = RunningState.RUNNING;
        this.ystreamConfig = ystreamConfig;
        marker = MarkerFactory.getMarker(ystreamConfig.getServerName());
        LOG.info(marker, "ystream jdbc version: " + YasProperty.SOFTWARE_VERSION.getDefaultValue());
        LOG.info(marker, "Open a Ystream client.");
        this.receiveQueue = new ArrayBlockingQueue<>(ystreamConfig.getQueueSize());
        this.deserializer = ystreamConfig.getDeserializer();
        metadataManager = new MetadataManager(marker);
        // The deserializer thread is only created here; asyncThreadStart starts it after the
        // connection and parser exist.
        if (deserializer.isAsync()) {
            asyncDeserializerQueueLock = new ReentrantLock();
            asyncDeserializerCondition = asyncDeserializerQueueLock.newCondition();
            int queueSize = deserializer.asyncQueueSize();
            // ArrayBlockingQueue needs a capacity of at least 1, so smaller sizes are rejected
            // before the queue is built.
            YstreamUtil.checkArgument(queueSize, (size) -> {
                if (size < 1) {
                    throw new YstreamIllegalArgumentException(String.format("asyncQueueSize %s < 0.", size));
                }
                return size;
            });
            asyncDeserializeQueue = new ArrayBlockingQueue<>(queueSize);
            deserializerThread = openDeserializer();
        }
        this.ystreamResultCache = new LinkedList<>();
        connectServer();
        // No thread has started yet, so aborting the connection is enough cleanup before the mode
        // mismatch is reported.
        if (ystreamConfig.isMysqlMode() != ystreamProtocol.isMysqlMode()) {
            String serverMode = ystreamProtocol.isMysqlMode() ? "Mysql" : "Yashan";
            String clientMode = ystreamConfig.isMysqlMode() ? "Mysql" : "Yashan";
            jdbcWrapper.abort();
            throw new YstreamOpenException("server mode(" + serverMode + ") does not match the client mode(" + clientMode + ")");
        }

        fetchThread = openFetchThread(ystreamProtocol);
        this.ystreamResultParser = new YstreamResultParser(jdbcWrapper.getConn().getSession(), metadataManager,
                ystreamConfig, marker);

        // Threads start last so every field they read is already set.
        asyncThreadStart();
    }

    private void asyncThreadStart() {
        fetchThread.start();
        if (deserializer.isAsync()) {
            deserializerThread.start();
        }
    }

    /**
     * Loops innerNext and puts each non-null record into asyncDeserializeQueue, blocking while it
     * is full. A null result (poll timeout, checkpoint or recovered DDL) just repeats the loop.
     * Errors are stored for next() to rethrow, and an interrupt from close ends the thread.
     */
    private Thread openDeserializer() {
        return new Thread(() -> {
            try {
                while (runningState == RunningState.RUNNING) {
                    YstreamLcrInterface lcr = innerNext();
                    if (lcr == null) {
                        continue;
                    }

                    asyncDeserializeQueue.put(lcr);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (YstreamException | YstreamRuntimeException e) {
                ystreamAsyncException = e;
            } catch (Throwable t) {
                ystreamAsyncException = new YstreamUnexpectedException(t.getMessage(), t);
            }
        }, "Ystream-deserializer");
    }

    /**
     * Receives a packet, holds it at a checkpoint if needed, then queues it, until the state
     * leaves RUNNING or an error or interrupt ends the loop. Errors are stored for the consumer;
     * SQL failures are reported as link errors.
     */
    private Thread openFetchThread(YstreamProtocolInterface cdcProtocol) {
        return new Thread(() -> {
            try {
                while (runningState == RunningState.RUNNING) {
                    ReceivePacket receivePacket = cdcProtocol.receivePacket();
                    waitCkpt(receivePacket);
                    putReceiveQueue(receivePacket);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (SQLException e) {
                ystreamAsyncException = new YstreamLinkException(e.getMessage(), e);
            } catch (YstreamException | YstreamRuntimeException e) {
                ystreamAsyncException = e;
            } catch (Throwable t) {
                ystreamAsyncException = new YstreamUnexpectedException(t.getMessage(), t);
            } finally {
                // However the loop ends, the server session is detached and the connection closed.
                // The connection lock and isClosed check keep this from running on a connection
                // that is already closed.
                try {
                    if (ystreamProtocol != null) {
                        jdbcWrapper.getConnLock().lock();
                        try {
                            if (!jdbcWrapper.isClosed()) {
                                ystreamProtocol.detach();
                                jdbcWrapper.close();
                            }
                        } finally {
                            jdbcWrapper.getConnLock().unlock();
                        }
                    } else {
                        LOG.warn(marker, "No detach sent.");
                    }
                } catch (SQLException e1) {
                    LOG.warn(marker, "Close Ystream error: {}.", new YstreamCloseException(e1.getMessage(), e1).getMessage());
                }
            }
        }, "Ystream-fetch");
    }

    /**
     * A checkpoint packet is held back while earlier packets are still queued. The thread waits in
     * slices of up to three seconds and reports the current positions with the final flag set to
     * true after each wake-up. For example, with four packets queued the checkpoint is queued only
     * after the consumer has taken all four, so the positions it carries cover every earlier
     * record.
     */
    private void waitCkpt(ReceivePacket receivePacket) throws InterruptedException, SQLException {
        if (receivePacket == null) {
            return;
        }
        if (receivePacket.getType() == ReceivePacketEnum.CkptPacketType) {
            if (!receiveQueue.isEmpty()) {
                receiveQueueLock.lock();
                CkptPacket ckpt = (CkptPacket) receivePacket;
                try {
                    while (!receiveQueue.isEmpty()) {
                        ckptCondition.await(3, TimeUnit.SECONDS);
                        ystreamProtocol.appliedPosition(appliedPosition, lastReceivedPosition, ckpt.getReceiveCkptTime(), null, ckpt.getSeq(), true);
                    }
                } finally {
                    receiveQueueLock.unlock();
                }
            }
        }
    }

    /**
     * Retries the offer once per second until it succeeds. A warning is logged when the attempt
     * count is above five and a multiple of ten, so at 10, 20 and 30 seconds. The count resets
     * once the packet is queued. An interrupt from close breaks the wait.
     */
    private void putReceiveQueue(ReceivePacket receivePacket) throws InterruptedException {
        if (receivePacket == null) {
            return;
        }
        final int addQueueTimeout = 5;
        boolean success;
        do {
            success = this.receiveQueue.offer(receivePacket, 1, TimeUnit.SECONDS);
            fetchTimeOut++;
            if (fetchTimeOut > addQueueTimeout && fetchTimeOut % 10 == 0) {
                LOG.warn(marker, "Fetch packet queue timeout: {}s.", fetchTimeOut);
            }
        } while (!success);
        fetchTimeOut = 0;
    }

    @Override
    public T next() throws YstreamException, InterruptedException {
        // In async mode the background thread parses packets, and this thread only takes records
        // from asyncDeserializeQueue. Checking first surfaces that thread's errors. A poll timeout
        // returns null.
        if (deserializer.isAsync()) {
            nextCheck();
            YstreamLcrInterface lcr = asyncDeserializeQueue.poll(ystreamConfig.getPollTimeout(), TimeUnit.SECONDS);
            if (lcr == null) {
                return null;
            }

            TableMetadata tableMetadata = getTableMetadata(lcr);
            try {
                return deserializer.deserialize(lcr, tableMetadata);
            } finally {
                // The signal runs in finally so the deserializer thread blocked in waitDdl is
                // released even when deserialize throws.
                signalDdlPut();
            }
        } else {
            YstreamLcrInterface lcr = innerNext();
            if (lcr == null) {
                return null;
            }
            TableMetadata tableMetadata = getTableMetadata(lcr);
            return deserializer.deserialize(lcr, tableMetadata);
        }
    }

    /**
     * Wakes the deserializer thread blocked in waitDdl once next() has taken and deserialized the
     * last queued change.
     */
    private void signalDdlPut() {
        // The emptiness check is made outside the lock; waitDdl re-checks after each one-second
        // timed wait, so a missed signal only delays it.
        if (asyncDeserializeQueue.isEmpty()) {
            asyncDeserializerQueueLock.lock();
            try {
                asyncDeserializerCondition.signalAll();
            } finally {
                asyncDeserializerQueueLock.unlock();
            }

        }
    }

    /**
     * DDL on sequences or databases, and DROP_TABLE, has no table metadata and gets
     * TABLE_METADATA_UNSET. Other DDL, DML and chunk records look up their table by object id. Any
     * other record type also gets UNSET.
     */
    private TableMetadata getTableMetadata(YstreamLcrInterface lcr) {
        Table table;
        switch (lcr.getLcrType()) {
            case YSTREAM_DDL:
                YstreamDdl ddlLcr = (YstreamDdl) lcr;
                switch (ddlLcr.getDdlType()) {
                    case DROP_TABLE:
                    case ALTER_SEQ:
                    case CREATE_SEQ:
                    case DROP_SEQ:
                    case CREATE_DB:
                    case ALTER_DB:
                    case DROP_DB:
                        return TableMetadata.TABLE_METADATA_UNSET;
                    default:
                        table = this.metadataManager.getTable(((TableInterface) lcr).getTableId().getObjectId());
                        // An unknown table is only logged at debug level; its metadata is still
                        // returned.
                        if (TableType.NONE.equals(table.getTableId().getTableType())) {
                            LOG.debug(marker, "sql of unknown table: {}", ddlLcr.getDdlText());
                        }
                        return table.getTableMetadata();
                }
            case YSTREAM_DML:
            case YSTREAM_CHUNK:
                table = this.metadataManager.getTable(((TableInterface) lcr).getTableId().getObjectId());
                return table.getTableMetadata();
            default:
                return TableMetadata.TABLE_METADATA_UNSET;
        }
    }

    /**
     * The stored exception is not cleared, so every later next call throws it again.
     * YstreamException and YstreamRuntimeException keep their type; anything else is wrapped.
     */
    private void checkException() throws YstreamException {
        if (ystreamAsyncException != null) {
            if (ystreamAsyncException instanceof YstreamException) {
                throw (YstreamException) ystreamAsyncException;
            } else if (ystreamAsyncException instanceof YstreamRuntimeException) {
                throw (YstreamRuntimeException) ystreamAsyncException;
            } else {
                throw new YstreamUnexpectedException(ystreamAsyncException.getMessage(), ystreamAsyncException);
            }
        }
    }

    private void checkRunningState() {
        if (runningState != RunningState.RUNNING) {
            throw new YstreamUnsupportedOperationException(String.format("State in %s. not support call next.", runningState.toString()));
        }
    }

    /**
     * Serves results from the cache and polls receiveQueue only when the cache is empty.
     * Checkpoints are reported to the server and turn into null, as do recovered DDLs; any other
     * record is returned after it updates lastReceivedPosition.
     */
    private YstreamLcrInterface innerNext() throws YstreamException, InterruptedException {
        nextCheck();
        if (firstNext) {
            deserializer.initCharset(jdbcWrapper.getCharset(), jdbcWrapper.getNationalCharset());
            firstNext = false;
        }
        if (ystreamResultCache.isEmpty()) {
            ReceivePacket next = receiveQueue.poll(ystreamConfig.getPollTimeout(), TimeUnit.SECONDS);
            // Signalled after every poll, including a timeout, so a fetch thread held at a
            // checkpoint wakes once the queue is empty.
            signalCkptPut();
            if (next == null) {
                return null;
            }
            // In async mode, a DDL waits until the consumer has drained every change
            // queued before it. This keeps table metadata changes from overtaking earlier
            // rows, so it waits before the DDL is parsed into the metadata.
            if (deserializer.isAsync() && next.getType() == ReceivePacketEnum.DdlPacketType) {
                waitDdl(0);
            }
            // The parser runs only after any wait for the DDL, so metadata it changes cannot
            // affect records still waiting for next().
            ystreamResultCache.addAll(ystreamResultParser.parse(next, ystreamProtocol.isMysqlMode()));
        }
        YstreamResult result = ystreamResultCache.poll();
        // Parsing can yield no results, in which case the cache stays empty and null is returned.
        if (result == null) {
            return null;
        }

        if (result instanceof YstreamCheckpoint) {
            YstreamCheckpoint ckpt = (YstreamCheckpoint) result;
            // Until the caller sets positions, the checkpoint's own positions are used. After
            // that, the stored ones are reported and the checkpoint's values are ignored.
            if (appliedPosition == null) {
                appliedPosition = ckpt.getLastAppliedPosition();
            }
            if (lastReceivedPosition == null) {
                lastReceivedPosition = ckpt.getLastSendPosition();
            }
            try {
                ystreamProtocol.appliedPosition(appliedPosition, lastReceivedPosition, ckpt.getReceiveCkptTime(), ckpt.getParserCkptTime(), ckpt.getSeq(), false);
                return null;
            } catch (SQLException e) {
                throw new YstreamSqlException(e.getMessage(), e);
            }
        } else {
            boolean isRecover = false;
            YstreamLcrInterface lcr = (YstreamLcrInterface) result;
            if (LOG.isTraceEnabled()) {
                LOG.trace(marker, "Received: {}", lcr);
            }
            switch (lcr.getLcrType()) {
                case YSTREAM_DDL:
                    YstreamDdl ddl = (YstreamDdl) lcr;
                    isRecover = ddl.isRecover();
                    // A recovered DDL neither moves the position nor reaches the caller; null is
                    // returned for it below.
                    if (!isRecover) lastReceivedPosition = lcr.getPosition();
                    break;
                case YSTREAM_DML:
                case YSTREAM_CHUNK:
                case YSTREAM_SEQ_HWM:
                    lastReceivedPosition = lcr.getPosition();
                    break;
                case YSTREAM_XACT:
                    YstreamXactInterface xact = (YstreamXactInterface) lcr;
                    switch (xact.getXactType()) {
                        // BEGIN and metadata records leave lastReceivedPosition unchanged; commit,
                        // savepoint and rollback-to-savepoint move it.
                        case BEGIN:
                            break;
                        case COMMIT:
                        case SAVEPOINT:
                        case ROLLBACK_TO_SAVEPOINT:
                            lastReceivedPosition = xact.getPosition();
                            break;
                        default:
                            throw new YstreamUnsupportedOperationException("Unknown xact type: " + xact.getXactType());
                    }
                    break;
                case YSTREAM_METADATA:
                    break;
                default:
                    throw new YstreamUnsupportedOperationException("Unknown result type: " + lcr.getLcrType());
            }
            if (isRecover) return null;
            return lcr;
        }
    }

    /**
     * Checking emptiness before locking avoids taking the lock on every poll; waitCkpt wakes every
     * three seconds anyway.
     */
    private void signalCkptPut() {
        if (receiveQueue.isEmpty()) {
            receiveQueueLock.lock();
            try {
                ckptCondition.signalAll();
            } finally {
                receiveQueueLock.unlock();
            }
        }
    }

    /**
     * timeOut is the starting second count; each one-second wait adds one, and a warning is logged
     * once it is above five and a multiple of ten. The wait ends when next() has emptied the
     * queue.
     */
    private void waitDdl(int timeOut) throws InterruptedException {
        if (!asyncDeserializeQueue.isEmpty()) {
            final int syncTimeout = 5;
            asyncDeserializerQueueLock.lock();
            try {
                while (!asyncDeserializeQueue.isEmpty()) {
                    asyncDeserializerCondition.await(1, TimeUnit.SECONDS);
                    timeOut++;
                    if (timeOut > syncTimeout && timeOut % 10 == 0) {
                        LOG.warn(marker, "Async deserializer wait DDL next over {}s.", timeOut);
                    }
                }
            } finally {
                asyncDeserializerQueueLock.unlock();
            }
        }
    }

    private void nextCheck() throws YstreamException {
        checkRunningState();
        checkException();
    }

    @Override
    public void setAppliedPosition(Position appliedPosition) {
        // Positions must be non-null and may not decrease: a value equal to the current one is
        // accepted, a lower one throws.
        YstreamUtil.checkNotNull(appliedPosition, "appliedPosition can not be null");
        if (this.appliedPosition != null) {
            if (appliedPosition.compareTo(this.appliedPosition) < 0) {
                throw new YstreamUnsupportedOperationException("appliedPosition must be greater than or equal to current appliedPosition");
            }
        }
        this.appliedPosition = appliedPosition;
    }

    @Override
    public Charset getCharset() {
        // Only NOT_OPEN is rejected, so the charset can still be read after close.
        if (runningState == RunningState.NOT_OPEN) {
            throw new YstreamUnsupportedOperationException(String.format("State in %s. not support call getCharset.", runningState.toString()));
        }
        return this.jdbcWrapper.getCharset();
    }

    @Override
    public Charset getNationalCharset() {
        if (runningState == RunningState.NOT_OPEN) {
            throw new YstreamUnsupportedOperationException(String.format("State in %s. not support call getCharset.", runningState.toString()));
        }
        return this.jdbcWrapper.getNationalCharset();
    }

    @Override
    public void close() {
        LOG.info(marker, "Close a Ystream client.");
        // Setting CLOSE stops both loops at their next check, and the interrupts break any
        // blocking poll, put, offer or await. If open never ran, both threads are null and the
        // wait returns at once.
        this.runningState = RunningState.CLOSE;
        if (fetchThread != null) {
            fetchThread.interrupt();
        }
        if (deserializerThread != null) {
            deserializerThread.interrupt();
        }
        tryWaitCloseJdbc();
    }

    /**
     * If the fetch thread ended, its finally block has already detached and closed the connection;
     * otherwise the connection is aborted.
     */
    private void tryWaitCloseJdbc() {
        if (waitFetchThreadFinish()) {
            return;
        }
        jdbcWrapper.abort();
    }

    /**
     * Checks up to 150 times at 20 ms intervals, about three seconds, and returns true once the
     * fetch thread is gone or was never created.
     */
    public boolean waitFetchThreadFinish() {
        final int sleepMills = 20;
        final int sleepTimes = 3 * 50;
        boolean interrupted = false;
        try {
            for (int i = 0; i < sleepTimes; i++) {
                if (fetchThread == null || !fetchThread.isAlive()) {
                    return true;
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(sleepMills);
                } catch (InterruptedException ignore) {
                    LOG.warn(marker, "Close thread interrupted.");
                    // Waiting continues so that close still tries to shut down cleanly; the
                    // interrupt flag is restored once it ends.
                    interrupted = true;
                }
            }
            return false;
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * open moves the state out of NOT_OPEN and close moves it to CLOSE; nothing moves it back.
     */
    private enum RunningState {
        NOT_OPEN,
        RUNNING,
        CLOSE
    }
}
