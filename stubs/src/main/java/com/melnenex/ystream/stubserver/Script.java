/*
 * Stand-in for the database server that serves the logic log: the script of tables, sequences and
 * transactions it serves (README.md, "The script"), and the logic-log packets they turn into, in
 * the layouts of the library's protocol/receive/*Interface files. The server keeps each table's
 * definition and applies the script's DDL to it.
 */
package com.melnenex.ystream.stubserver;

import com.yashandb.util.ByteConverter;
import com.yashandb.util.CharacterSet;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

final class Script {
    static final Charset CHARSET = CharacterSet.getCharSet(CharacterSet.UTF8);
    static final Charset NCHARSET = CharacterSet.getCharSet(CharacterSet.UTF16);
    /**
     * SCNs are (microseconds since 2020-01-01 << 12) | sequence; the script's changes start at
     * 2026-01-01 and are 1 ms apart, so the same script always gives the same positions.
     */
    private static final long BASE_MICROS = Duration.between(LocalDate.of(2020, 1, 1).atStartOfDay(),
            LocalDate.of(2026, 1, 1).atStartOfDay()).toNanos() / 1000;
    private static final int HEAP = 3;
    private static final int SEQ = 127;
    private static final int SESSION_ID = 1;
    private static final String[] TYPE_NAMES = {"BOOLEAN", "TINYINT", "SMALLINT", "INTEGER", "BIGINT", "UTINYINT",
        "USMALLINT", "UINTEGER", "UBIGINT", "FLOAT", "DOUBLE", "NUMBER", "DATE", "SHORTDATE", "TIME", "TIMESTAMP",
        "TIMESTAMP_LTZ", "TIMESTAMP_TZ", "YM_INTERVAL", "DS_INTERVAL", null, null, null, "CHAR", "NCHAR", "VARCHAR",
        "NVARCHAR", "RAW", "CLOB", "BLOB", "BIT", "ROWID", "NCLOB", "CURSOR", "JSON", "UDT_OBJECT", "UDT_ARRAY",
        "UDT_TABLE", "XMLTYPE", "BINARY_FLOAT"};
    private static final String[] SEQUENCE_KEYS = {"hwm", "max", "min", "cycle", "order", "cache", "nextval", "increment"};

    /**
     * One line: its words, the SQL text after " : " on a ddl line, the column lines under it and,
     * for begin, the changes up to commit.
     */
    private static final class Entry {
        final int line;
        final List<String> words;
        final String sql;
        final List<Entry> children = new ArrayList<>();

        Entry(int line, List<String> words, String sql) {
            this.line = line;
            this.words = words;
            this.sql = sql;
        }

        String word(int i) {
            if (i >= words.size()) {
                throw error(this, "too few words");
            }
            return words.get(i);
        }

        /**
         * The key=value words from index from up to index to.
         */
        Map<String, String> attrs(int from, int to) {
            Map<String, String> res = new LinkedHashMap<>();
            for (String word : words.subList(Math.min(from, to), to)) {
                int eq = word.indexOf('=');
                if (eq < 0) {
                    throw error(this, "expected name=value: " + word);
                }
                res.put(word.substring(0, eq), unquote(word.substring(eq + 1)));
            }
            return res;
        }
    }

    /**
     * A log position: commit SCN, instance id, group LSN, group offset and batch row id.
     */
    static final class Pos implements Comparable<Pos> {
        final long scn;
        final int instance;
        final long lsn;
        final int offset;
        final int row;

        Pos(long scn, int instance, long lsn, int offset, int row) {
            this.scn = scn;
            this.instance = instance;
            this.lsn = lsn;
            this.offset = offset;
            this.row = row;
        }

        static final Pos ZERO = new Pos(0, 0, 0, 0, 0);

        static Pos read(byte[] frame, int at) {
            return new Pos(ByteConverter.littleEndian(frame, at, 8), frame[at + 8] & 0xFF,
                    ByteConverter.littleEndian(frame, at + 9, 8), (int) ByteConverter.littleEndian(frame, at + 17, 3),
                    (int) ByteConverter.littleEndian(frame, at + 20, 2));
        }

        Body write(Body body) {
            return writeLog(body.i64(scn));
        }

        /**
         * The log position alone: instance id, group LSN, group offset and batch row id.
         */
        Body writeLog(Body body) {
            return body.u8(instance).i64(lsn).le(offset, 3).u16(row);
        }

        @Override
        public int compareTo(Pos o) {
            long[] mine = {scn, instance, lsn, offset, row};
            long[] theirs = {o.scn, o.instance, o.lsn, o.offset, o.row};
            for (int i = 0; i < mine.length; i++) {
                if (mine[i] != theirs[i]) {
                    return Long.compareUnsigned(mine[i], theirs[i]);
                }
            }
            return 0;
        }

        @Override
        public String toString() {
            return String.format("scn=%d,instance=%d,lsn=%d,offset=%d,row=%d", scn, instance, lsn, offset, row);
        }
    }

    private static final class Col {
        final int id;
        String name;
        int type;
        int size;
        int precision = 255;
        int scale = -128;
        boolean deleted;

        Col(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Table {
        final long oid;
        final String owner;
        String name;
        final int type;
        final List<Col> cols = new ArrayList<>();

        Table(long oid, String owner, String name, int type) {
            this.oid = oid;
            this.owner = owner;
            this.name = name;
            this.type = type;
        }

        Col col(Entry entry, String name) {
            for (Col col : cols) {
                if (col.name.equals(name) && !col.deleted) {
                    return col;
                }
            }
            throw error(entry, "no column " + name + " in " + this.name);
        }
    }

    /**
     * Tables, sequences and counters while the script plays.
     */
    private static final class State {
        final Map<String, Table> tables = new HashMap<>();
        final Map<String, Table> sequences = new HashMap<>();
        final Map<String, Map<String, String>> sequenceAttrs = new HashMap<>();
        long counter;
        int xid;
    }

    private final List<Entry> entries;

    private Script(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * Reads the script and plays it once without a client, so that a fault in it shows at start.
     */
    static Script load(Path file) throws IOException {
        List<Entry> top = new ArrayList<>();
        Entry transaction = null;
        Entry last = null;
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String text = lines.get(i).trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            String sql = null;
            int colon = text.indexOf(" : ");
            if (text.startsWith("ddl ") && colon > 0) {
                sql = text.substring(colon + 3).trim();
                text = text.substring(0, colon);
            }
            Entry entry = new Entry(i + 1, words(text), sql);
            switch (entry.words.get(0)) {
                case "column":
                    if (last == null) {
                        throw error(entry, "column without a table");
                    }
                    last.children.add(entry);
                    continue;
                case "begin":
                    if (transaction != null) {
                        throw error(entry, "begin inside a transaction");
                    }
                    transaction = entry;
                    top.add(entry);
                    break;
                case "commit":
                    if (transaction == null) {
                        throw error(entry, "commit without begin");
                    }
                    transaction = null;
                    break;
                default:
                    (transaction == null ? top : transaction.children).add(entry);
            }
            last = entry;
        }
        if (transaction != null) {
            throw error(transaction, "begin without commit");
        }
        Script script = new Script(top);
        try {
            script.play(null, () -> Pos.ZERO, packet -> { });
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return script;
    }

    private static IllegalArgumentException error(Entry entry, String message) {
        return new IllegalArgumentException("script line " + entry.line + ": " + message);
    }

    /**
     * Splits on white space outside single quotes.
     */
    private static List<String> words(String text) {
        List<String> res = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char ch : text.toCharArray()) {
            if (ch == '\'') {
                quoted = !quoted;
            }
            if (Character.isWhitespace(ch) && !quoted) {
                if (word.length() > 0) {
                    res.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(ch);
            }
        }
        if (word.length() > 0) {
            res.add(word.toString());
        }
        return res;
    }

    /**
     * 'it''s' gives it's; NULL gives null; any other word stays as it is.
     */
    private static String unquote(String value) {
        if ("NULL".equals(value)) {
            return null;
        }
        if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
            return value.substring(1, value.length() - 1).replace("''", "'");
        }
        return value;
    }

    interface Sink {
        void send(byte[] frame) throws SQLException;
    }

    private static long scn(long counter) {
        return (BASE_MICROS + counter * 1000) << 12;
    }

    private static Pos pos(long counter) {
        return new Pos(scn(counter), 1, 1, (int) counter, 0);
    }

    /**
     * Sends the metadata of the tables and sequences the script starts with, then each
     * transaction: begin, its changes (a DDL, a row change followed by a chunk for each LOB value
     * it sets), commit and a checkpoint that reports the applied position. Transactions committed
     * at or before the recover position are left out, but their DDL is sent, marked as recover.
     */
    void play(Pos recover, Supplier<Pos> applied, Sink sink) throws SQLException {
        State state = new State();
        for (Entry entry : entries) {
            switch (entry.word(0)) {
                case "table":
                    sink.send(metadata(create(state, entry, 1, HEAP)));
                    break;
                case "sequence":
                    sink.send(metadata(create(state, entry, 1, SEQ)));
                    break;
                case "begin":
                    transaction(state, entry, recover, applied, sink);
                    break;
                default:
                    throw error(entry, "unknown line outside a transaction: " + entry.word(0));
            }
        }
    }

    private void transaction(State state, Entry entry, Pos recover, Supplier<Pos> applied, Sink sink) throws SQLException {
        long begin = ++state.counter;
        Pos commit = pos(begin + entry.children.size() + 1);
        boolean skip = recover != null && commit.compareTo(recover) <= 0;
        int xid = ++state.xid;
        if (!skip) {
            sink.send(new Body(30).i64(commit.scn).u32(xid).u16(SESSION_ID).u16(0).i64(0).toBytes());
        }
        int ssn = 0;
        for (Entry change : entry.children) {
            long counter = ++state.counter;
            ssn++;
            if ("ddl".equals(change.word(0))) {
                sink.send(ddl(state, change, pos(counter), xid, ssn, skip));
            } else if (!skip) {
                for (byte[] packet : dml(state, change, pos(counter), xid, ssn)) {
                    sink.send(packet);
                }
            }
        }
        state.counter++;
        if (!skip) {
            sink.send(endPacket(commit));
            Body ckpt = new Body(8).i64(scn(begin)).i64(scn(begin)).i64(commit.scn);
            commit.write(ckpt);
            applied.get().write(ckpt);
            sink.send(ckpt.toBytes());
        }
    }

    private static byte[] endPacket(Pos commit) {
        return commit.writeLog(new Body(31)).toBytes();
    }

    /**
     * A table from "table OID OWNER NAME" (or a DDL's words from index at on), with its column
     * lines; a sequence has no columns, but its name=value words are kept for its JSON.
     */
    private static Table create(State state, Entry entry, int at, int type) {
        Table table = new Table(Long.parseLong(entry.word(at)), entry.word(at + 1), entry.word(at + 2), type);
        addColumns(table, entry);
        (type == SEQ ? state.sequences : state.tables).put(table.name, table);
        if (type == SEQ) {
            state.sequenceAttrs.put(table.name, entry.attrs(at + 3, entry.words.size()));
        }
        return table;
    }

    private static List<Col> addColumns(Table table, Entry entry) {
        List<Col> added = new ArrayList<>();
        for (Entry line : entry.children) {
            Col col = new Col(table.cols.size() + 1, line.word(1));
            setType(col, line);
            table.cols.add(col);
            added.add(col);
        }
        return added;
    }

    /**
     * "column NAME TYPE" with TYPE as VARCHAR(20), NUMBER(10,2) or BIT(12), say.
     */
    private static void setType(Col col, Entry line) {
        String[] spec = line.word(2).split("[(),]");
        col.type = Arrays.asList(TYPE_NAMES).indexOf(spec[0]) + 1;
        if (col.type == 0) {
            throw error(line, "unknown type " + spec[0]);
        }
        col.size = spec.length > 1 ? Integer.parseInt(spec[1]) : 0;
        col.precision = col.type == 12 && spec.length > 1 ? col.size : 255;
        col.scale = col.type == 12 && spec.length > 2 ? Integer.parseInt(spec[2]) : -128;
    }

    private static Table table(State state, Entry entry, String name) {
        Table table = state.tables.get(name);
        if (table == null) {
            throw error(entry, "no table " + name);
        }
        return table;
    }

    /**
     * From the head size through the owner name: the part that a metadata packet and a DDL's
     * metadata share.
     */
    private static Body tableMeta(Body body, Table table) {
        return body.u8(53).u8(0).u8(0).zeros(5).u32(0).u32(0).i64(1).zeros(8).i64(table.oid).u8(table.type).u8(0)
                .u16((int) table.cols.stream().filter(col -> !col.deleted).count())
                .text16(table.name, CHARSET).text16(table.owner, CHARSET);
    }

    private static Body columns(Body body, List<Col> cols) {
        for (Col col : cols) {
            boolean lob = isLob(col.type);
            boolean character = col.type >= 24 && col.type <= 27;
            body.u8(22).u8(col.deleted ? 1 : 0).u16(col.id).u8(col.type).u8(col.scale).u8(col.precision).u8(0).u8(0)
                    .zeros(3).u8(0).u8((lob ? 1 : 0) | (character ? 2 : 0)).zeros(2).u16(col.size)
                    .u16(character ? col.size : 0).text16(col.name, CHARSET).u16(0);
        }
        return body;
    }

    private static byte[] metadata(Table table) {
        return columns(tableMeta(new Body(7), table), table.cols).toBytes();
    }

    private static boolean isLob(int type) {
        return type == 29 || type == 30 || type == 33 || type == 35;
    }

    /**
     * Applies one DDL to the state and gives its packet: the SQL text, the table metadata that
     * results (for a sequence, its name) with the columns the DDL touched, and the additional
     * info JSON of a primary key or a sequence.
     */
    private static byte[] ddl(State state, Entry entry, Pos pos, int xid, int ssn, boolean recover) {
        Table table;
        List<Col> cols = new ArrayList<>();
        boolean withMeta = true;
        int ddlType;
        String json = null;
        int jsonType = 0;
        String kind = entry.word(1);
        switch (kind) {
            case "create_table":
                table = create(state, entry, 2, HEAP);
                cols.addAll(table.cols);
                ddlType = 1;
                String pk = entry.attrs(5, entry.words.size()).get("pk");
                if (pk != null) {
                    String[] parts = pk.split("[(),]");
                    StringBuilder names = new StringBuilder();
                    for (int i = 1; i < parts.length; i++) {
                        names.append(i > 1 ? "," : "").append('"').append(parts[i]).append('"');
                    }
                    json = String.format("{\"action\":\"add\",\"name\":\"%s\",\"column_name\":[%s]}", parts[0], names);
                    jsonType = 2;
                }
                break;
            case "drop_table":
                table = state.tables.remove(table(state, entry, entry.word(2)).name);
                withMeta = false;
                ddlType = 2;
                break;
            case "rename_table":
                table = state.tables.remove(table(state, entry, entry.word(2)).name);
                table.name = entry.word(3);
                state.tables.put(table.name, table);
                ddlType = 3;
                break;
            case "add_column":
                table = table(state, entry, entry.word(2));
                cols.addAll(addColumns(table, entry));
                ddlType = 4;
                break;
            case "drop_column":
                table = table(state, entry, entry.word(2));
                Col dropped = table.col(entry, entry.word(3));
                dropped.deleted = true;
                cols.add(dropped);
                ddlType = 5;
                break;
            case "rename_column":
                table = table(state, entry, entry.word(2));
                Col renamed = table.col(entry, entry.word(3));
                renamed.name = entry.word(4);
                cols.add(renamed);
                ddlType = 6;
                break;
            case "modify_column":
                table = table(state, entry, entry.word(2));
                for (Entry line : entry.children) {
                    Col modified = table.col(line, line.word(1));
                    setType(modified, line);
                    cols.add(modified);
                }
                ddlType = 7;
                break;
            case "truncate_table":
                table = table(state, entry, entry.word(2));
                withMeta = false;
                ddlType = 12;
                break;
            case "create_sequence":
                table = create(state, entry, 2, SEQ);
                ddlType = 13;
                break;
            case "alter_sequence":
            case "drop_sequence":
                table = state.sequences.get(entry.word(2));
                if (table == null) {
                    throw error(entry, "no sequence " + entry.word(2));
                }
                state.sequenceAttrs.get(table.name).putAll(entry.attrs(3, entry.words.size()));
                if (kind.equals("drop_sequence")) {
                    state.sequences.remove(table.name);
                }
                ddlType = kind.equals("drop_sequence") ? 15 : 14;
                break;
            default:
                throw error(entry, "unknown ddl " + kind);
        }
        if (table.type == SEQ) {
            Map<String, String> attrs = state.sequenceAttrs.get(table.name);
            StringBuilder text = new StringBuilder(String.format("{\"owner\":\"%s\",\"name\":\"%s\",\"oid\":%d",
                    table.owner, table.name, table.oid));
            for (String key : SEQUENCE_KEYS) {
                text.append(",\"").append(key).append("\":").append(attrs.getOrDefault(key, "null"));
            }
            json = text.append('}').toString();
            jsonType = 3;
        }
        Body meta = new Body(0);
        if (withMeta) {
            tableMeta(meta.u8(1), table).u32(cols.size());
            columns(meta, cols);
        }
        Body body = pos.write(new Body(6).u8(61).u8(ddlType).u8(0).u8(recover ? 1 : 0).zeros(4).u32(xid).u16(SESSION_ID)
                .zeros(2).i64(table.oid).u32(ssn)).zeros(2).block32(String.valueOf(entry.sql).getBytes(CHARSET)).block32(meta.content());
        if (json != null) {
            byte[] text = json.getBytes(CHARSET);
            body.u32(16 + 16 + text.length).u32(1).zeros(8).u32(jsonType).u32(text.length).u16(1).zeros(6).bytes(text);
        }
        return body.toBytes();
    }

    /**
     * "insert|delete TABLE COL=VALUE ..." or "update TABLE COL=VALUE ... where COL=VALUE ...":
     * the row change packet (an update's new values, then its old ones), then a chunk packet for
     * each LOB value it sets.
     */
    private static List<byte[]> dml(State state, Entry entry, Pos pos, int xid, int ssn) {
        int type = Arrays.asList("insert", "update", "delete").indexOf(entry.word(0)) + 1;
        if (type == 0) {
            throw error(entry, "unknown change " + entry.word(0));
        }
        Table table = table(state, entry, entry.word(1));
        int where = entry.words.indexOf("where");
        if ((where < 0) == (type == 2)) {
            throw error(entry, "only an update has a where part, and it must");
        }
        List<byte[]> packets = new ArrayList<>();
        packets.add(null);
        Body body = pos.write(new Body(4).u8(47).u8(type).u8(2).u8(0).i64(table.oid).u32(ssn));
        values(body, table, entry, entry.attrs(2, where < 0 ? entry.words.size() : where), type == 3 ? null : packets, pos, xid);
        if (type == 2) {
            values(body, table, entry, entry.attrs(where + 1, entry.words.size()), null, pos, xid);
        }
        packets.set(0, body.toBytes());
        return packets;
    }

    /**
     * A column section: the count, then each column's flag (0x06: 2-byte length and id, bit 0 set
     * for a value out of row), length (0xFFFF for NULL), id and bytes. LOB values go out of row;
     * where chunks is given, each gets a chunk packet there.
     */
    private static void values(Body body, Table table, Entry entry, Map<String, String> values, List<byte[]> chunks,
                               Pos pos, int xid) {
        body.u16(values.size());
        for (Map.Entry<String, String> value : values.entrySet()) {
            Col col = table.col(entry, value.getKey());
            if (value.getValue() == null) {
                body.u8(0x06).u16(0xFFFF).u16(col.id);
                continue;
            }
            byte[] data = encode(entry, col, value.getValue());
            if (isLob(col.type)) {
                body.u8(0x07).u16(0).u16(col.id);
                if (chunks != null) {
                    chunks.add(new Body(5).u8(45).u8(0).u8(1).u8(0).u16(col.id).u16(SESSION_ID).u32(xid).u32(0)
                            .i64(table.oid).i64(pos.scn).block32(data).toBytes());
                }
            } else if (data.length >= 0xFFFF) {
                throw error(entry, "value of " + col.name + " too long for a row; use a LOB column");
            } else {
                body.u8(0x06).u16(data.length).u16(col.id).bytes(data);
            }
        }
    }

    private static byte[] le(long value, int bytes) {
        return new Body(0).le(value, bytes).content();
    }

    private static long micros(LocalDateTime time) {
        return time.toEpochSecond(ZoneOffset.UTC) * 1_000_000L + time.getNano() / 1000;
    }

    /**
     * 2024-01-02, 2024-01-02 03:04:05 or 2024-01-02 03:04:05.123456.
     */
    private static LocalDateTime dateTime(String value) {
        return value.length() == 10 ? LocalDate.parse(value).atStartOfDay() : LocalDateTime.parse(value.replace(' ', 'T'));
    }

    /**
     * A value's bytes in the encoding that the driver stand-in's Accessor reads.
     */
    private static byte[] encode(Entry entry, Col col, String value) {
        try {
            boolean negative = value.startsWith("-");
            String abs = negative ? value.substring(1) : value;
            switch (col.type) {
                case 1:
                    return le("true".equalsIgnoreCase(value) || "1".equals(value) ? 1 : 0, 1);
                case 2:
                case 3:
                case 4:
                case 5:
                    return le(Long.parseLong(value), 1 << (col.type - 2));
                case 6:
                case 7:
                case 8:
                case 9:
                    return le(new BigInteger(value).longValue(), 1 << (col.type - 6));
                case 10:
                case 40:
                    return le(Float.floatToIntBits(Float.parseFloat(value)), 4);
                case 11:
                    return le(Double.doubleToLongBits(Double.parseDouble(value)), 8);
                case 12:
                    return new BigDecimal(value).toPlainString().getBytes(StandardCharsets.US_ASCII);
                case 13:
                case 14:
                case 16:
                case 17:
                    return le(micros(dateTime(value)), 8);
                case 15:
                    return le(micros(LocalDate.of(1970, 1, 1).atTime(LocalTime.parse(value))), 8);
                case 18:
                    int space = value.lastIndexOf(' ');
                    int offset = ZoneOffset.of(value.substring(space + 1)).getTotalSeconds() / 60;
                    return new Body(0).i64(micros(dateTime(value.substring(0, space)))).u16(offset).content();
                case 19:
                    String[] yearMonth = abs.split("-");
                    int months = Integer.parseInt(yearMonth[0]) * 12 + Integer.parseInt(yearMonth[1]);
                    return le(negative ? -months : months, 4);
                case 20:
                    String[] dayTime = abs.split(" ");
                    long micros = Long.parseLong(dayTime[0]) * 86_400_000_000L + LocalTime.parse(dayTime[1]).toNanoOfDay() / 1000;
                    return le(negative ? -micros : micros, 8);
                case 25:
                case 27:
                case 33:
                    return value.getBytes(NCHARSET);
                case 28:
                case 30:
                    byte[] bytes = new byte[value.length() / 2];
                    for (int i = 0; i < bytes.length; i++) {
                        bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
                    }
                    return bytes;
                case 31:
                    return le(new BigInteger(value, 2).longValue(), Math.max(1, (col.size + 7) / 8));
                case 32:
                    return value.getBytes(StandardCharsets.US_ASCII);
                default:
                    return value.getBytes(CHARSET);
            }
        } catch (RuntimeException e) {
            throw error(entry, "bad " + TYPE_NAMES[col.type - 1] + " value " + value + ": " + e.getMessage());
        }
    }
}
