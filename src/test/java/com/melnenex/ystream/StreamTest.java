/*
 * Streams a scripted table through a real client to check decoded values and SQL for inserts,
 * updates and deletes, and the order of positions. It also covers reporting the applied position,
 * recovery from a position, closing, failed opens and packets split into parts. SCRIPT holds three
 * transactions on S.T. Each test starts its own StandIn and reads changes with StandIn.next,
 * mostly with metadata filtered out by isLcr.
 */
package com.melnenex.ystream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnenex.ystream.conf.StartMode;
import com.melnenex.ystream.exception.YstreamIllegalArgumentException;
import com.melnenex.ystream.exception.YstreamLinkException;
import com.melnenex.ystream.exception.YstreamOpenException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;
import com.melnenex.ystream.protocol.JdbcWrapper;
import com.melnenex.ystream.result.DmlType;
import com.melnenex.ystream.result.LcrType;
import com.melnenex.ystream.result.LogPosition;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.result.XactType;
import com.melnenex.ystream.result.YstreamColumn;
import com.melnenex.ystream.result.YstreamDml;
import com.melnenex.ystream.result.YstreamLcrInterface;
import com.melnenex.ystream.result.YstreamXactInterface;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class StreamTest {
    /**
     * The first transaction covers the DML cases in order: a full insert, an update with old
     * values, a delete with a NULL, an update with no new values, a delete with no values, and an
     * update with an empty where. The next two transactions insert ID 2 and ID 3. In the script,
     * '' inside quotes stands for one quote.
     */
    private static final String SCRIPT = String.join("\n",
            "table 1001 S T",
            "column ID INTEGER",
            "column NAME VARCHAR(300)",
            "column AMOUNT NUMBER(10,2)",
            "column QTY SMALLINT",
            "column TOTAL BIGINT",
            "column RATE DOUBLE",
            "column PAID BOOLEAN",
            "column DAY DATE",
            "column AT TIMESTAMP",
            "begin",
            "insert T ID=1 NAME='Ann ''A''' AMOUNT=12.50 QTY=-3 TOTAL=9000000000 RATE=0.25 PAID=true DAY='2026-03-01' AT='2026-03-01 10:15:30.25'",
            "update T NAME='Bo' where ID=1 NAME='Ann ''A'''",
            "delete T ID=1 NAME=NULL",
            "update T where ID=1",
            "delete T",
            "update T NAME='x' where",
            "commit",
            "begin",
            "insert T ID=2",
            "commit",
            "begin",
            "insert T ID=3",
            "commit");

    private static boolean isLcr(YstreamLcrInterface lcr) {
        // Everything except metadata passes, so both transaction records and DML do.
        return lcr.getLcrType() != LcrType.YSTREAM_METADATA;
    }

    private static boolean isCommit(YstreamLcrInterface lcr) {
        return lcr.getLcrType() == LcrType.YSTREAM_XACT && ((YstreamXactInterface) lcr).getXactType() == XactType.COMMIT;
    }

    /**
     * Collects getData of each column in order, as an array for assertArrayEquals.
     */
    private static Object[] data(List<YstreamColumn> columns) throws Exception {
        List<Object> res = new ArrayList<>();
        for (YstreamColumn column : columns) {
            res.add(column.getData());
        }
        return res.toArray();
    }

    @Test
    void streamsTransactionsInOrderWithDecodedValues() throws Exception {
        try (StandIn standIn = new StandIn(SCRIPT); YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient()) {
            client.open(standIn.config().build());
            // The charset is already known once open returns.
            assertEquals(StandardCharsets.UTF_8, client.getCharset());
            assertEquals(XactType.BEGIN, ((YstreamXactInterface) StandIn.next(client, StreamTest::isLcr)).getXactType());

            YstreamDml insert = (YstreamDml) StandIn.next(client, StreamTest::isLcr);
            assertEquals(DmlType.INSERT, insert.getDmlType());
            assertEquals("S.T(1001)", insert.getTableId().toString());
            // NUMBER(10,2) keeps its scale as 12.50 and BIGINT gives a Long. DOUBLE gives a
            // Double, and DATE and TIMESTAMP give java.sql types.
            assertArrayEquals(new Object[]{1, "Ann 'A'", new BigDecimal("12.50"), -3, 9000000000L, 0.25, true,
                    Date.valueOf("2026-03-01"), Timestamp.valueOf("2026-03-01 10:15:30.25")}, data(insert.getNewValues().getColumns()));

            YstreamDml update = (YstreamDml) StandIn.next(client, StreamTest::isLcr);
            // The new section holds only the changed NAME, while the old section holds the where
            // columns ID and NAME.
            assertArrayEquals(new Object[]{"Bo"}, data(update.getNewValues().getColumns()));
            assertArrayEquals(new Object[]{1, "Ann 'A'"}, data(update.getOldValues().getColumns()));

            YstreamDml delete = (YstreamDml) StandIn.next(client, StreamTest::isLcr);
            // A NULL old value is written as IS NULL, not = NULL.
            assertEquals(" DELETE FROM \"S\".\"T\" WHERE \"ID\" = 1 AND \"NAME\" IS NULL ", delete.getStatement(false));

            // No new values, so the old ones follow the empty section's count; a delete or update
            // without old values has no statement rather than one without a WHERE clause.
            assertArrayEquals(new Object[]{1}, data(((YstreamDml) StandIn.next(client, StreamTest::isLcr)).getOldValues().getColumns()));
            YstreamDml deleteAll = (YstreamDml) StandIn.next(client, StreamTest::isLcr);
            assertThrows(YstreamIllegalArgumentException.class, () -> deleteAll.getStatement(false));
            YstreamDml updateAll = (YstreamDml) StandIn.next(client, StreamTest::isLcr);
            assertThrows(YstreamIllegalArgumentException.class, () -> updateAll.getStatement(false));

            YstreamLcrInterface commit = StandIn.next(client, StreamTest::isLcr);
            assertTrue(isCommit(commit));
            // Positions increase in stream order: insert, then delete, then commit.
            assertTrue(insert.getPosition().compareTo(delete.getPosition()) < 0);
            assertTrue(delete.getPosition().compareTo(commit.getPosition()) < 0);
        }
    }

    @Test
    void appliedPositionReachesTheServer() throws Exception {
        try (StandIn standIn = new StandIn(SCRIPT); YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient()) {
            client.open(standIn.config().build());
            // The first commit's position is applied. Reading on to the second commit keeps the
            // client streaming before the server's output is checked.
            Position applied = StandIn.next(client, StreamTest::isCommit).getPosition();
            client.setAppliedPosition(applied);
            StandIn.next(client, StreamTest::isCommit);
            LogPosition log = applied.getLogPosition();
            // The server prints the client's reply, and both lastReceived and applied equal the
            // first commit's position. The format reuses its five arguments through %1$d to %5$d.
            String reply = String.format("keepAlive=false lastReceived=[scn=%d,instance=%d,lsn=%d,offset=%d,row=%d] applied=[scn=%1$d,instance=%2$d,lsn=%3$d,offset=%4$d,row=%5$d]",
                    applied.getCommitScn().getScn(), log.getInstanceId(), log.getGroupLsn(), log.getGroupOffset(), log.getBatchRowId());
            assertTrue(standIn.printed(reply).contains(reply), standIn.printed(reply));
        }
    }

    @Test
    void recoverSkipsTransactionsUpToThePosition() throws Exception {
        try (StandIn standIn = new StandIn(SCRIPT)) {
            Position first;
            try (YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient()) {
                client.open(standIn.config().build());
                // The first client reads up to the first commit and is closed, keeping only that
                // position.
                first = StandIn.next(client, StreamTest::isCommit).getPosition();
            }
            try (YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient()) {
                // Recovering from that position resumes with the second transaction, whose insert
                // has ID 2, and the first transaction is not sent again.
                client.open(standIn.config().setStartMode(StartMode.RECOVER).setRecoverPosition(first).build());
                YstreamLcrInterface begin = StandIn.next(client, StreamTest::isLcr);
                assertEquals(LcrType.YSTREAM_XACT, begin.getLcrType());
                YstreamDml insert = (YstreamDml) StandIn.next(client, StreamTest::isLcr);
                assertEquals(2, insert.getNewValues().getColumns().get(0).getData());
            }
        }
    }

    @Test
    void closeDetachesAndRefusesNext() throws Exception {
        try (StandIn standIn = new StandIn(SCRIPT)) {
            YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient();
            client.open(standIn.config().build());
            StandIn.next(client, StreamTest::isLcr);
            // After close, the server prints a detach line with the server name, and next throws
            // instead of polling.
            client.close();
            assertTrue(standIn.printed("detach " + StandIn.SERVER).contains("detach " + StandIn.SERVER));
            assertThrows(YstreamUnsupportedOperationException.class, client::next);

            // A JdbcWrapper given null as its first argument can still be closed, and then reports
            // isClosed.
            JdbcWrapper wrapper = new JdbcWrapper(null, standIn.config().build());
            wrapper.close();
            assertTrue(wrapper.isClosed());
        }
    }

    @Test
    void wrongPasswordAndUnknownServerNameFailOpen() throws Exception {
        try (StandIn standIn = new StandIn(SCRIPT)) {
            // A wrong password fails open with YstreamOpenException. An unknown server name
            // instead raises YstreamLinkException, carrying the message with code 10002.
            YstreamOpenException badLogin = assertThrows(YstreamOpenException.class,
                    () -> YstreamClientBoot.<YstreamLcrInterface>getClient().open(standIn.config().setPassword("wrong").build()));
            assertTrue(badLogin.getMessage().contains("invalid user name or password"), badLogin.getMessage());

            YstreamLinkException unknown = assertThrows(YstreamLinkException.class,
                    () -> YstreamClientBoot.<YstreamLcrInterface>getClient().open(standIn.config().setServerName("NOPE").build()));
            assertTrue(unknown.getMessage().contains("code = 10002, msg= ystream server NOPE does not exist"), unknown.getMessage());
        }
    }

    @Test
    void packetSplitIntoPartsArrivesWhole() throws Exception {
        char[] chars = new char[300];
        Arrays.fill(chars, 'x');
        String name = new String(chars);
        // A 300-character NAME with a part size of 20 makes the server send the insert in many
        // parts, and the client must rejoin them into one value.
        try (StandIn standIn = new StandIn(SCRIPT.replace("NAME='Ann ''A'''", "NAME='" + name + "'"), false, 20);
             YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient()) {
            client.open(standIn.config().build());
            YstreamDml insert = (YstreamDml) StandIn.next(client, lcr -> lcr.getLcrType() == LcrType.YSTREAM_DML);
            assertEquals(name, insert.getNewValues().getColumns().get(1).getData());
            // Skipping the begin, the next transaction record after the insert must be the commit.
            assertTrue(isCommit(StandIn.next(client, lcr -> lcr.getLcrType() == LcrType.YSTREAM_XACT
                    && ((YstreamXactInterface) lcr).getXactType() != XactType.BEGIN)));
        }
    }
}
