/*
 * Builds a client configuration from the command-line arguments, opens a stream and polls it in a
 * loop. Each change is printed, along with a decoded detail for statements, chunks and commits.
 * Each commit's position goes back to the server through setAppliedPosition. The loop ends once
 * three seconds pass with only empty polls, and try-with-resources then closes the client.
 */
package com.melnenex.ystream.example;

import com.melnenex.ystream.YstreamClientBoot;
import com.melnenex.ystream.conf.StartMode;
import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.deserializer.DefaultDeserializer;
import com.melnenex.ystream.result.LcrType;
import com.melnenex.ystream.result.LogPosition;
import com.melnenex.ystream.result.Position;
import com.melnenex.ystream.result.SystemChangeNumber;
import com.melnenex.ystream.result.XactType;
import com.melnenex.ystream.result.YstreamChunk;
import com.melnenex.ystream.result.YstreamLcrInterface;
import com.melnenex.ystream.result.YstreamXactInterface;
import com.melnenex.ystream.util.ChunkUtil;

import java.util.concurrent.TimeUnit;

/**
 * Streams changes and prints them:
 * HOST PORT USER PASSWORD SERVER_NAME [mysql] [tolerant] [RECOVER SCN/INSTANCE/LSN/OFFSET/ROW].
 * It marks each commit as applied and closes after 3 seconds without a change.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        // The first five arguments are positional and required. With fewer than five, an
        // ArrayIndexOutOfBoundsException is thrown before any connection is attempted.
        YstreamConfig.Builder<YstreamLcrInterface> builder = YstreamConfig.<YstreamLcrInterface>builder()
                .setHost(args[0])
                .setPort(args[1])
                .setUser(args[2])
                .setPassword(args[3])
                .setServerName(args[4])
                .setDeserializer(new DefaultDeserializer())
                .setPollTimeout(1)
                .setEnableSequenceNextVal(true);
        // Options after the fifth argument may come in any order, and an unrecognised word is
        // ignored.
        for (int i = 5; i < args.length; i++) {
            if (args[i].equals("mysql")) {
                builder.setMysqlMode(true);
            } else if (args[i].equals("tolerant")) {
                builder.setFaultTolerance(true);
            } else if (args[i].equals("RECOVER")) {
                // RECOVER consumes the next argument, so i skips past it. For example,
                // 100/1/7/512/3 gives SCN 100, instance 1, LSN 7, offset 512 and row 3. A missing
                // argument or fewer than five slash-separated parts throws, and the instance must
                // fit in a byte, from -128 to 127.
                String[] p = args[++i].split("/");
                builder.setStartMode(StartMode.RECOVER).setRecoverPosition(new Position(
                        new SystemChangeNumber(Long.parseLong(p[0])),
                        new LogPosition(Byte.parseByte(p[1]), Long.parseLong(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4]))));
            }
        }
        try (YstreamClientBoot<YstreamLcrInterface> client = YstreamClientBoot.getClient()) {
            client.open(builder.build());
            long lastChange = System.nanoTime();
            // lastChange is reset only when a non-null change arrives, so three seconds of null
            // polls end the loop.
            while (System.nanoTime() - lastChange < TimeUnit.SECONDS.toNanos(3)) {
                YstreamLcrInterface lcr = client.next();
                if (lcr == null) {
                    continue;
                }
                lastChange = System.nanoTime();
                System.out.println(lcr);
                // These three change types print the SQL text built by getStatement.
                if (lcr.getLcrType() == LcrType.YSTREAM_DML || lcr.getLcrType() == LcrType.YSTREAM_DDL
                        || lcr.getLcrType() == LcrType.YSTREAM_SEQ_HWM) {
                    System.out.println("  SQL:" + lcr.getStatement(false));
                } else if (lcr.getLcrType() == LcrType.YSTREAM_CHUNK) {
                    // Chunk bytes are decoded with the database charset and the national charset
                    // reported by the open client.
                    YstreamChunk chunk = (YstreamChunk) lcr;
                    System.out.println("  data: " + ChunkUtil.parseString(chunk.getBytes(), chunk.getColumn(),
                            client.getCharset(), client.getNationalCharset()));
                } else if (lcr.getLcrType() == LcrType.YSTREAM_XACT
                        && ((YstreamXactInterface) lcr).getXactType() == XactType.COMMIT) {
                    Position position = lcr.getPosition();
                    LogPosition log = position.getLogPosition();
                    // Only commits are reported as applied, so whole transactions are
                    // acknowledged. The printed position uses the same SCN/instance/LSN/offset/row
                    // order that RECOVER reads, so the output can be passed back to resume.
                    client.setAppliedPosition(position);
                    System.out.printf("  applied %d/%d/%d/%d/%d%n", position.getCommitScn().getScn(),
                            log.getInstanceId(), log.getGroupLsn(), log.getGroupOffset(), log.getBatchRowId());
                }
            }
        }
    }
}
