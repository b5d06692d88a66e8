/*
 * Runs the client against a scripted StandIn server to check table and sequence DDL, LOB chunks,
 * decoding of each column type, UDT columns, MySQL mode, the string deserializer and asynchronous
 * deserialization. Most tests go through transaction, which opens a client, skips to the first
 * transaction record and collects every change up to the commit. Each change is stored as a triple
 * built by Pairs: the change, its table metadata and that metadata's live column names. In the
 * scripts, table and ddl lines are followed by the column lines that belong to them.
 */
package com.melnenex.ystream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnenex.ystream.deserializer.Deserializer;
import com.melnenex.ystream.deserializer.StringDeserializer;
import com.melnenex.ystream.exception.YstreamOpenException;
import com.melnenex.ystream.exception.YstreamUnsupportedOperationException;
import com.melnenex.ystream.metadata.Column;
import com.melnenex.ystream.metadata.TableMetadata;
import com.melnenex.ystream.result.DdlType;
import com.melnenex.ystream.result.LcrType;
import com.melnenex.ystream.result.MetadataAction;
import com.melnenex.ystream.result.PrimaryKey;
import com.melnenex.ystream.result.SequenceMeta;
import com.melnenex.ystream.result.XactType;
import com.melnenex.ystream.result.YstreamChunk;
import com.melnenex.ystream.result.YstreamColumn;
import com.melnenex.ystream.result.YstreamDdl;
import com.melnenex.ystream.result.YstreamDml;
import com.melnenex.ystream.result.YstreamLcrInterface;
import com.melnenex.ystream.result.YstreamSeqHwm;
import com.melnenex.ystream.result.YstreamXactInterface;
import com.melnenex.ystream.util.ChunkUtil;
import com.yashandb.json.YasonObject;
import com.yashandb.json.YasonValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class FeaturesTest {
    /**
     * Base table S.T, object 1001, with three columns. The trailing empty string leaves a final
     * newline so more script lines can be appended directly.
     */
    private static final String TABLE = String.join("\n",
            "table 1001 S T",
            "column ID INTEGER",
            "column QTY SMALLINT",
            "column NAME VARCHAR(10)",
            "");

    /**
     * A single transaction that runs each table DDL kind once, with inserts in between, so row
     * decoding can be checked against the definition in force at each point. With begin dropped,
     * the collected indexes are 0 insert T, 1 create U, 2 insert U, 3 add column, 4 modify, 5
     * rename column, 6 drop column, 7 insert T, 8 rename table, 9 truncate and 10 drop table.
     */
    private static final String DDL = TABLE + String.join("\n",
            "begin",
            "insert T ID=1 QTY=2 NAME='a'",
            "ddl create_table 1002 S U pk=PK_U(ID,NAME) : CREATE TABLE S.U (ID INTEGER, NAME VARCHAR(9))",
            "column ID INTEGER",
            "column NAME VARCHAR(9)",
            "insert U ID=7",
            "ddl add_column T : ALTER TABLE S.T ADD (NOTE VARCHAR(20))",
            "column NOTE VARCHAR(20)",
            "ddl modify_column T : ALTER TABLE S.T MODIFY (QTY INTEGER)",
            "column QTY INTEGER",
            "ddl rename_column T NAME LABEL : ALTER TABLE S.T RENAME COLUMN NAME TO LABEL",
            "ddl drop_column T ID : ALTER TABLE S.T DROP COLUMN ID",
            "insert T QTY=70000 LABEL='x' NOTE='n'",
            "ddl rename_table U V : ALTER TABLE S.U RENAME TO V",
            "ddl truncate_table V : TRUNCATE TABLE S.V",
            "ddl drop_table V : DROP TABLE S.V",
            "commit");

    /**
     * Hands on each change with the table metadata it came with and that metadata's live column
     * names at that time.
     */
    static final class Pairs implements Deserializer<Object[]> {
        /**
         * The value isAsync reports to the client. The last test runs the same script once with
         * false and once with true.
         */
        private final boolean async;

        Pairs(boolean async) {
            this.async = async;
        }

        @Override
        public Object[] deserialize(YstreamLcrInterface lcr, TableMetadata tableMetadata) {
            // Live names are captured at the moment deserialize runs, not when the test inspects
            // the result. This is what lets the async test see which definition each row was
            // handed.
            return new Object[]{lcr, tableMetadata, liveColumns(tableMetadata)};
        }

        @Override
        public boolean isAsync() {
            return async;
        }
    }

    private static boolean isCommit(YstreamLcrInterface lcr) {
        // Short-circuit && means the cast only runs on XACT changes.
        return lcr.getLcrType() == LcrType.YSTREAM_XACT && ((YstreamXactInterface) lcr).getXactType() == XactType.COMMIT;
    }

    /**
     * The changes of the first transaction, begin and commit left out, each with its table metadata.
     */
    private static List<Object[]> transaction(StandIn standIn, Deserializer<Object[]> deserializer, boolean sequenceMarks,
                                              boolean tolerant, long pauseMillis) throws Exception {
        List<Object[]> res = new ArrayList<>();
        try (YstreamClientBoot<Object[]> client = YstreamClientBoot.getClient()) {
            // sequenceMarks switches sequence next-value marks on; sequenceDdlAndMarks shows
            // YstreamSeqHwm appearing only when it is true. tolerant turns on fault tolerance.
            client.open(standIn.config(deserializer).setEnableSequenceNextVal(sequenceMarks).setFaultTolerance(tolerant).build());
            // Skips metadata and everything else up to the first XACT change, the begin, which is
            // dropped.
            StandIn.next(client, pair -> ((YstreamLcrInterface) pair[0]).getLcrType() == LcrType.YSTREAM_XACT);
            while (true) {
                // pauseMillis delays each poll. Only the asynchronous test sets it, to 200 ms; 0
                // adds no delay.
                Thread.sleep(pauseMillis);
                // Every change is taken here, metadata included. A missing commit makes
                // StandIn.next fail the test rather than loop forever.
                Object[] pair = StandIn.next(client, p -> true);
                if (isCommit((YstreamLcrInterface) pair[0])) {
                    // Returning from inside try-with-resources still closes the client.
                    return res;
                }
                res.add(pair);
            }
        }
    }

    private static List<Object[]> transaction(String script) throws Exception {
        // Uses a fresh StandIn with a synchronous Pairs, sequence marks on and fault tolerance
        // off. Closing the StandIn also deletes the script file.
        try (StandIn standIn = new StandIn(script)) {
            return transaction(standIn, new Pairs(false), true, false, 0);
        }
    }

    private static List<String> liveColumns(TableMetadata tableMetadata) {
        // Columns flagged deleted are left out, so a dropped column leaves no name. For example,
        // after the DDL script's drop and rename, T reads QTY, LABEL, NOTE.
        return tableMetadata.getColumns().stream().filter(column -> !column.isDeleted())
                .map(Column::getColumnName).collect(Collectors.toList());
    }

    /**
     * Decoded new values in the order the DML lists its columns.
     */
    private static List<Object> data(YstreamDml dml) throws Exception {
        List<Object> res = new ArrayList<>();
        for (YstreamColumn column : dml.getNewValues().getColumns()) {
            res.add(column.getData());
        }
        return res;
    }

    @Test
    void tableDdlChangesTheDefinitionThatRowsDecodeAgainst() throws Exception {
        List<Object[]> changes = transaction(DDL);
        // Only the DDL changes are picked out, in stream order, so this checks that each ddl line
        // maps to its DdlType.
        assertEquals(Arrays.asList(DdlType.CREATE_TABLE, DdlType.ADD_COLUMN, DdlType.MODIFY_COLUMN, DdlType.RENAME_COLUMN,
                DdlType.DROP_COLUMN, DdlType.RENAME_TABLE, DdlType.TRUNCATE_TABLE, DdlType.DROP_TABLE),
                changes.stream().filter(pair -> pair[0] instanceof YstreamDdl).map(pair -> ((YstreamDdl) pair[0]).getDdlType())
                        .collect(Collectors.toList()));
        // A row for the table created earlier in the same transaction decodes against that new
        // definition.
        assertEquals(Arrays.asList(7), data((YstreamDml) changes.get(2)[0]));
        Object[] insert = changes.get(7);
        // After the modify to INTEGER, 70000 decodes even though it is above the SMALLINT maximum
        // of 32767. ID is gone and the old NAME value is read as LABEL.
        assertEquals(Arrays.asList(70000, "x", "n"), data((YstreamDml) insert[0]));
        assertEquals(" INSERT INTO \"S\".\"T\"(\"QTY\",\"LABEL\",\"NOTE\") VALUES (70000,'x','n')",
                ((YstreamDml) insert[0]).getStatement(false));
        // The metadata handed with this insert already reflects every earlier DDL in the
        // transaction.
        assertEquals(Arrays.asList("QTY", "LABEL", "NOTE"), insert[2]);
        YstreamDdl rename = (YstreamDdl) changes.get(8)[0];
        // The rename keeps object id 1002 and exposes both the old name and the new one.
        assertEquals("S.U(1002)", rename.getOldTableId().toString());
        assertEquals("S.V(1002)", rename.getTableId().toString());
        assertEquals("TRUNCATE TABLE S.V", ((YstreamDdl) changes.get(9)[0]).getDdlText());
        // After the drop, the change carries the shared unset marker instead of table metadata.
        assertSame(TableMetadata.TABLE_METADATA_UNSET, changes.get(10)[1]);
    }

    @Test
    void tableDdlCarriesItsPrimaryKey() throws Exception {
        YstreamDdl create = (YstreamDdl) transaction(DDL).get(1)[0];
        // The key written as pk=PK_U(ID,NAME) arrives as the first additional info on the create's
        // metadata.
        PrimaryKey key = (PrimaryKey) create.getYstreamMetadata().getMetadataAdditionalInfos().get(0);
        assertEquals("PK_U", key.getName());
        assertEquals(MetadataAction.ADD, key.getAction());
        assertEquals(Arrays.asList("ID", "NAME"), key.getColumnNames());
    }

    /**
     * SYS.SEQ$ with a HIGHWATER column. The script updates HIGHWATER for object 2001 between the
     * create and the alter, and only OBJ_ID and HIGHWATER are used.
     */
    private static final String SEQUENCES = String.join("\n",
            "table 9 SYS SEQ$",
            "column OBJ_ID BIGINT",
            "column C2 INTEGER",
            "column C3 INTEGER",
            "column C4 INTEGER",
            "column C5 INTEGER",
            "column C6 INTEGER",
            "column HIGHWATER NUMBER",
            "begin",
            "ddl create_sequence 2001 S SQ increment=1 min=1 max=99 cycle=false order=true hwm=21 : CREATE SEQUENCE S.SQ",
            "update SEQ$ HIGHWATER=41 where OBJ_ID=2001",
            "ddl alter_sequence SQ increment=2 : ALTER SEQUENCE S.SQ INCREMENT BY 2",
            "ddl drop_sequence SQ : DROP SEQUENCE S.SQ",
            "commit");

    @Test
    void sequenceDdlAndMarks() throws Exception {
        List<Object[]> changes = transaction(SEQUENCES);
        YstreamDdl create = (YstreamDdl) changes.get(0)[0];
        assertEquals(DdlType.CREATE_SEQ, create.getDdlType());
        SequenceMeta meta = (SequenceMeta) create.getYstreamMetadata().getMetadataAdditionalInfos().get(0);
        assertEquals("S.SQ(2001)", meta.getObjectId().toString());
        // hwm, max and order come from the ddl line's options. No cache option is given, so
        // getCache stays null.
        assertEquals(BigInteger.valueOf(21), meta.getHwm());
        assertEquals(BigInteger.valueOf(99), meta.getMax());
        assertEquals(Boolean.TRUE, meta.getOrder());
        assertEquals(null, meta.getCache());
        // The SEQ$ update surfaces as a YstreamSeqHwm for sequence 2001 with the new high-water
        // value 41.
        YstreamSeqHwm mark = (YstreamSeqHwm) changes.get(1)[0];
        assertEquals("S.SQ(2001)", mark.getObjectId().toString());
        assertEquals(BigInteger.valueOf(41), mark.getHwm());
        YstreamDdl alter = (YstreamDdl) changes.get(2)[0];
        // The alter's metadata carries the new increment of 2.
        assertEquals(BigInteger.valueOf(2), ((SequenceMeta) alter.getYstreamMetadata().getMetadataAdditionalInfos().get(0)).getIncrement());
        assertEquals(DdlType.DROP_SEQ, ((YstreamDdl) changes.get(3)[0]).getDdlType());

        // With sequence marks off, the same script yields no YstreamSeqHwm at all.
        try (StandIn standIn = new StandIn(SEQUENCES)) {
            assertFalse(transaction(standIn, new Pairs(false), false, false, 0).stream()
                    .anyMatch(pair -> pair[0] instanceof YstreamSeqHwm));
        }
    }

    @Test
    void lobValuesComeAsChunks() throws Exception {
        List<Object[]> changes = transaction(String.join("\n",
                "table 1001 S L",
                "column ID INTEGER",
                "column NOTE CLOB",
                "column NNOTE NCLOB",
                "column PIC BLOB",
                "column DOC JSON",
                "begin",
                "insert L ID=1 NOTE='a note' NNOTE='Grüße' PIC=CAFE DOC='{\"tags\":[\"a\"],\"n\":1}'",
                "commit"));
        // The insert announces four chunked columns: CLOB, NCLOB, BLOB and JSON. They follow as
        // separate chunk changes, each marked as the end of its value.
        assertEquals(4, ((YstreamDml) changes.get(0)[0]).getChunkDataCount());
        List<Object> data = new ArrayList<>();
        for (Object[] pair : changes.subList(1, changes.size())) {
            YstreamChunk chunk = (YstreamChunk) pair[0];
            assertTrue(chunk.isEnd());
            // UTF-8 is passed as the database charset and UTF-16BE as the national charset, in the
            // same argument order the example uses with the client's charsets.
            data.add(ChunkUtil.parseData(chunk.getBytes(), chunk.getColumn(), StandardCharsets.UTF_8, StandardCharsets.UTF_16BE));
        }
        assertEquals("a note", data.get(0));
        assertEquals("Grüße", data.get(1));
        // BLOB data comes back as a raw byte array.
        assertArrayEquals(new byte[]{(byte) 0xCA, (byte) 0xFE}, (byte[]) data.get(2));
        // JSON decodes to a YasonObject whose tags array holds YasonValues, and its string form is
        // the compact text from the script.
        assertEquals(Arrays.asList("a"), ((List<?>) ((YasonObject) data.get(3)).get("tags").getValue())
                .stream().map(value -> ((YasonValue) value).getString()).collect(Collectors.toList()));
        assertEquals("{\"tags\":[\"a\"],\"n\":1}", ((YasonValue) data.get(3)).getString());
    }

    /**
     * One row covering the remaining column types, with unsigned integers at their maximum values.
     * For example, UBIGINT 18446744073709551615 is 2^64 − 1, which needs a BigInteger.
     */
    private static final String TYPES = String.join("\n",
            "table 1001 S A",
            "column TINY TINYINT", "column U8 UTINYINT", "column U16 USMALLINT", "column U32 UINTEGER",
            "column U64 UBIGINT", "column F FLOAT", "column BF BINARY_FLOAT", "column C CHAR(4)", "column NC NCHAR(4)",
            "column NV NVARCHAR(20)", "column R RAW(8)", "column FLAG BIT(1)", "column BITS BIT(12)", "column RID ROWID",
            "column T TIME", "column YM YM_INTERVAL", "column DS DS_INTERVAL", "column TZ TIMESTAMP_TZ",
            "column LTZ TIMESTAMP_LTZ",
            "begin",
            "insert A TINY=-5 U8=255 U16=65535 U32=4294967295 U64=18446744073709551615 F=1.5 BF=2.25 C='ab' NC='ü' "
                    + "NV='naïve' R=0A0BFF FLAG=1 BITS=101000000011 RID='AAAB' T='12:30:45.123456' YM='-1-2' "
                    + "DS='3 04:05:06.5' TZ='2026-03-01 10:00:00 +08:00' LTZ='2026-03-01 10:00:00'",
            "commit");

    @Test
    void everyColumnTypeDecodes() throws Exception {
        YstreamDml insert = (YstreamDml) transaction(TYPES).get(0)[0];
        List<Object> data = data(insert);
        // RAW and the 12-bit BIT decode to byte arrays, so they are checked on their own and then
        // nulled, letting the rest compare with assertEquals. BITS 101000000011, padded to 16
        // bits, is 0000 1010 0000 0011, which gives 0x0A 0x03.
        assertArrayEquals(new byte[]{0x0A, 0x0B, (byte) 0xFF}, (byte[]) data.get(10));
        assertArrayEquals(new byte[]{0x0A, 0x03}, (byte[]) data.get(12));
        data.set(10, null);
        data.set(12, null);
        // Every unsigned type decodes as a BigInteger, even UTINYINT. FLOAT gives a float and
        // BINARY_FLOAT a BigDecimal. TIME drops its microseconds, both intervals have null data,
        // and both zoned timestamps decode to strings.
        assertEquals(Arrays.asList(-5, BigInteger.valueOf(255), BigInteger.valueOf(65535), new BigInteger("4294967295"),
                new BigInteger("18446744073709551615"), 1.5f, new BigDecimal("2.25"), "ab", "ü", "naïve", null, true, null,
                "AAAB", Time.valueOf("12:30:45"), null, null, "2026-03-01 10:00:00.000000 +08:00",
                "2026-03-01 10:00:00.000000"), data);
        List<String> text = new ArrayList<>();
        for (YstreamColumn column : insert.getNewValues().getColumns()) {
            text.add(column.getString());
        }
        // getString gives text for every column, including those whose data is null. RAW appears
        // as hex and BIT as a bit string padded to whole bytes (8 digits for BIT(1), 16 for
        // BIT(12)). TIME keeps its microseconds, and the intervals are signed and zero-padded.
        assertEquals(Arrays.asList("-5", "255", "65535", "4294967295", "18446744073709551615", "1.5", "2.25", "ab", "ü",
                "naïve", "0A0BFF", "00000001", "0000101000000011", "AAAB", "12:30:45.123456", "-01-02",
                "+03 04:05:06.500000", "2026-03-01 10:00:00.000000 +08:00", "2026-03-01 10:00:00.000000"), text);
    }

    @Test
    void wideBitReadsTheSameEachTime() throws Exception {
        YstreamColumn bits = ((YstreamDml) transaction(TYPES).get(0)[0]).getNewValues().getColumns().get(12);
        // Both getData and getString are called twice to check that a repeated read gives the same
        // result.
        assertArrayEquals((byte[]) bits.getData(), (byte[]) bits.getData());
        assertEquals("0000101000000011", bits.getString());
        assertEquals("0000101000000011", bits.getString());
    }

    /**
     * SHAPE is a UDT object column with X after it, and the later drop_column gives a second
     * change on the same table.
     */
    private static final String UDT = String.join("\n",
            "table 1001 S SH",
            "column ID INTEGER",
            "column SHAPE UDT_OBJECT",
            "column X INTEGER",
            "begin",
            "insert SH ID=1",
            "ddl drop_column SH X : ALTER TABLE S.SH DROP COLUMN X",
            "commit");

    @Test
    void udtColumnStopsTheStreamUnlessFaultTolerant() throws Exception {
        try (StandIn standIn = new StandIn(UDT)) {
            // Without fault tolerance the stream throws, and the message names column id 2, SHAPE.
            YstreamUnsupportedOperationException e = assertThrows(YstreamUnsupportedOperationException.class,
                    () -> transaction(standIn, new Pairs(false), false, false, 0));
            assertTrue(e.getMessage().contains("columnId = 2: SHAPE is UDT OBJECT"), e.getMessage());
            // The same StandIn serves a second client. With tolerance on, the insert decodes only
            // ID, and the DDL's metadata reports a UDT column.
            List<Object[]> tolerated = transaction(standIn, new Pairs(false), false, true, 0);
            assertEquals(Arrays.asList(1), data((YstreamDml) tolerated.get(0)[0]));
            assertTrue(((TableMetadata) tolerated.get(1)[1]).containsUdtColumn());
        }
    }

    @Test
    void mysqlModeMustMatchTheServer() throws Exception {
        try (StandIn standIn = new StandIn(DDL, true, 65536)) {
            try (YstreamClientBoot<Object[]> client = YstreamClientBoot.getClient()) {
                client.open(standIn.config(new Pairs(false)).setMysqlMode(true).build());
                YstreamDml insert = (YstreamDml) StandIn.next(client, pair -> pair[0] instanceof YstreamDml)[0];
                // In MySQL mode identifiers are quoted with backticks instead of double quotes.
                assertEquals(" INSERT INTO `S`.`T`(`ID`,`QTY`,`NAME`) VALUES (1,2,'a')", insert.getStatement(false));
            }
            // A client left in the default mode is refused at open by a server running in MySQL
            // mode.
            YstreamOpenException e = assertThrows(YstreamOpenException.class,
                    () -> YstreamClientBoot.<Object[]>getClient().open(standIn.config(new Pairs(false)).build()));
            assertTrue(e.getMessage().endsWith("server mode(Mysql) does not match the client mode(Yashan)"), e.getMessage());
        }
    }

    @Test
    void stringDeserializerFormatsEachKindOfChange() throws Exception {
        List<String> texts = new ArrayList<>();
        try (StandIn standIn = new StandIn(DDL); YstreamClientBoot<String> client = YstreamClientBoot.getClient()) {
            client.open(standIn.config(new StringDeserializer()).build());
            // The loop adds each text after reading it, so the commit text is added before the
            // condition stops the loop and ends up as the last element. The initial empty string
            // is never added.
            for (String text = ""; !text.startsWith("ystreamLcr=YstreamXactCommit{"); texts.add(text)) {
                text = StandIn.next(client, change -> true);
            }
        }
        // Unlike transaction, this keeps the leading metadata change and the begin. The begin's
        // text ends with the unset metadata marker.
        assertTrue(texts.get(0).startsWith("ystreamLcr=YstreamMetadata{size="), texts.get(0));
        assertTrue(texts.get(1).startsWith("ystreamLcr=YstreamXactBegin{") && texts.get(1).endsWith("\ntableMetadata="
                + TableMetadata.TABLE_METADATA_UNSET), texts.get(1));
        assertTrue(texts.get(2).startsWith("ystreamLcr=YstreamDml{") && texts.get(2).contains("\ntableMetadata=TableMetadata{columns=[Column{"),
                texts.get(2));
        assertTrue(texts.get(3).startsWith("ystreamLcr=YstreamDdl{") && texts.get(3).contains("ddlText='CREATE TABLE S.U"), texts.get(3));
        assertTrue(texts.get(texts.size() - 1).startsWith("ystreamLcr=YstreamXactCommit{"));
    }

    @Test
    void asyncDeserializerStreamsTheSameAndDdlWaitsForEarlierRows() throws Exception {
        try (StandIn standIn = new StandIn(TABLE + String.join("\n",
                "begin",
                "insert T ID=1",
                "insert T ID=2",
                "ddl add_column T : ALTER TABLE S.T ADD (NOTE VARCHAR(20))",
                "column NOTE VARCHAR(20)",
                "insert T ID=3 NOTE='n'",
                "commit"))) {
            // The same StandIn serves both runs: synchronous first, then asynchronous with a 200
            // ms pause before each poll.
            List<Object[]> sync = transaction(standIn, new Pairs(false), false, false, 0);
            List<Object[]> async = transaction(standIn, new Pairs(true), false, false, 200);
            // Both modes must yield the same changes in the same order.
            assertEquals(sync.stream().map(pair -> pair[0].toString()).collect(Collectors.toList()),
                    async.stream().map(pair -> pair[0].toString()).collect(Collectors.toList()));
            // Indexes 0 and 1 are the inserts before the add-column DDL, and 3 is the insert after
            // it. The earlier rows still see three columns, so they were deserialized against the
            // definition in force before the DDL.
            assertEquals(Arrays.asList("ID", "QTY", "NAME"), async.get(0)[2]);
            assertEquals(Arrays.asList("ID", "QTY", "NAME"), async.get(1)[2]);
            assertEquals(Arrays.asList("ID", "QTY", "NAME", "NOTE"), async.get(3)[2]);
        }
    }
}
