/*
 * Builds receive packets by hand in little-endian buffers and checks how each packet class reads
 * them. The cases are DML transaction blocks, metadata flag bytes, an empty DDL JSON section, a
 * DDL of type 0 run through YstreamResultParser, and fixed-length string encoding. Header fields
 * are set with absolute puts. The position is then moved to byte 61, where SQL text or column data
 * is written with relative puts.
 */
package com.melnenex.ystream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.deserializer.DefaultDeserializer;
import com.melnenex.ystream.metadata.MetadataManager;
import com.melnenex.ystream.protocol.receive.BeginPacket;
import com.melnenex.ystream.protocol.receive.DdlPacket;
import com.melnenex.ystream.protocol.receive.DmlPacket;
import com.melnenex.ystream.protocol.receive.MetadataPacket;
import com.melnenex.ystream.result.DdlType;
import com.melnenex.ystream.result.YstreamDdl;
import com.melnenex.ystream.result.YstreamLcrInterface;
import com.melnenex.ystream.result.YstreamMetadataProperty;
import com.melnenex.ystream.result.YstreamResultParser;
import com.melnenex.ystream.util.CodecUtil;
import com.yashandb.Session;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Packet layouts the server stand-in never sends, built byte by byte.
 */
class PacketsTest {
    private static ByteBuffer packet(int size) {
        // Every multi-byte field is little-endian. A new buffer is zero-filled, so any byte not
        // set reads as 0.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A DDL packet of the given type, object 1001, with its SQL text; the caller puts the metadata
     * size and what follows.
     */
    private static ByteBuffer ddl(int size, int type, String sql) {
        byte[] text = sql.getBytes(StandardCharsets.UTF_8);
        // Byte 9 gets 61, byte 10 the type, and a long at 25 the object id. From byte 61 the text
        // follows its 4-byte length, and the buffer is returned positioned just after the text.
        ByteBuffer res = packet(size).put(9, (byte) 61).put(10, (byte) type).putLong(25, 1001);
        res.position(61);
        return res.putInt(text.length).put(text);
    }

    /**
     * An insert with the given transaction flag and one 4-byte column, id 3, after byte 61.
     */
    private static ByteBuffer dml(int txnFlag) {
        // Byte 9 gets 47, byte 10 gets 1 and byte 11 the transaction flag. The column block after
        // 61 is 11 bytes: a short count of 1, a type byte, a short length of 4, a short id of 3
        // and the int 7. That gives 61 + 11 = 72 bytes.
        ByteBuffer res = packet(72).put(9, (byte) 47).put(10, (byte) 1).put(11, (byte) txnFlag);
        res.position(61);
        res.putShort((short) 1).put((byte) 0x06).putShort((short) 4).putShort((short) 3).putInt(7);
        return res;
    }

    @Test
    void dmlFlaggedFirstOrLastCarriesItsTransactionBlock() {
        // Flag 0 puts the transaction id at 55 and flag 1 puts the group LSN at 48. In both cases
        // column 3 is still found at byte 61.
        DmlPacket first = new DmlPacket(dml(0).putInt(55, 42).array(), 72);
        assertEquals(42, first.getXid());
        assertEquals(3, first.getNewValues()[0].getColId());
        DmlPacket last = new DmlPacket(dml(1).putLong(48, 5).array(), 72);
        assertEquals(5, last.getGroupLsn());
        assertEquals(3, last.getNewValues()[0].getColId());
    }

    @Test
    void metadataFlagsAndPropertyUseTheirWholeField() {
        // Byte 18 = 0x01 sets the space flag and leaves sharded clear. Byte 22 = 0x1F sets five
        // property bits, which read as the five properties asserted true, while parted stays
        // false.
        MetadataPacket metadata = new MetadataPacket(packet(57).put(18, (byte) 0x01).put(22, (byte) 0x1F).array(), 57,
                StandardCharsets.UTF_8);
        assertTrue(metadata.getMetadataFlags().isSpaceSet());
        assertFalse(metadata.getMetadataFlags().isSharded());
        YstreamMetadataProperty property = metadata.getMetadataProperty();
        assertTrue(property.isNestedTable() && property.isDisableCompact() && property.isDisableBuildAc()
                && property.isContainer() && property.isHasMView());
        assertFalse(property.isParted());
    }

    @Test
    void ddlJsonReadsFirstAndTwiceWhenEmpty() {
        // table metadata with flags bit 8 set, a DDL json section of no entries, then other bytes
        ByteBuffer bytes = ddl(200, 4, "ALTER TABLE S.T ADD (C INT)").putInt(17).put((byte) 1).put((byte) 53)
                .put(new byte[7]).putInt(0x100).putInt(0).putInt(16).putInt(0).putLong(0)
                .putInt(1).putLong(0).putInt(1).putInt(3).putShort((short) 1).put(new byte[6]).put("abc".getBytes(StandardCharsets.UTF_8));
        DdlPacket packet = new DdlPacket(bytes.array(), 200, StandardCharsets.UTF_8);
        // getDdlJson returns an empty list both before and after getMetadataFlags, and the flags
        // are still read correctly in between.
        assertEquals(Collections.emptyList(), packet.getDdlJson());
        assertTrue(packet.getMetadataFlags().isSpaceSet());
        assertEquals(Collections.emptyList(), packet.getDdlJson());
    }

    @Test
    void unknownDdlWithTruncateTextOverLinesIsATruncate() throws Exception {
        YstreamConfig<YstreamLcrInterface> config = YstreamConfig.<YstreamLcrInterface>builder().setHost("127.0.0.1")
                .setPort("1").setUser("u").setPassword("p").setServerName("S").setDeserializer(new DefaultDeserializer()).build();
        Marker marker = MarkerFactory.getMarker("T");
        // The parser is built directly from a session, a metadata manager and a config, with no
        // client opened.
        YstreamResultParser parser = new YstreamResultParser(new Session((short) 1, (short) 2), new MetadataManager(marker),
                config, marker);
        // An all-zero begin packet goes in ahead of the DDL, as it would in a stream.
        parser.parse(new BeginPacket(new byte[33]), false);
        String sql = "TRUNCATE TABLE S.T\n";
        // The size is 65 + text + 4: 61 header bytes, the 4-byte text length, the text, then a
        // zero int for the metadata size. The 19-character text gives 88 bytes. Type 0 is not a
        // known DDL type and the text ends with a newline, yet the DDL is recognised as
        // TRUNCATE_TABLE.
        ByteBuffer bytes = ddl(65 + sql.length() + 4, 0, sql).putInt(0);
        YstreamDdl truncate = (YstreamDdl) parser.parse(new DdlPacket(bytes.array(), bytes.capacity(), StandardCharsets.UTF_8), false).get(0);
        assertEquals(DdlType.TRUNCATE_TABLE, truncate.getDdlType());
    }

    @Test
    void fixedLengthStringMayFillItsField() {
        // "abcd" in UTF-8 takes exactly the 4-byte field, and the result is 4 bytes long.
        assertEquals(4, CodecUtil.encodeFixedLengthString("abcd", StandardCharsets.UTF_8, 4, 4).length);
    }
}
