/*
 * Writes a script to a temporary file, starts a LogServer on it and collects everything the server
 * prints in memory. config builds client settings that point at the server's actual port with
 * matching credentials and server name. next polls a client until a change matches, and close
 * stops the server and then deletes the script file.
 */
package com.melnenex.ystream;

import static org.junit.jupiter.api.Assertions.fail;

import com.melnenex.ystream.conf.YstreamConfig;
import com.melnenex.ystream.deserializer.DefaultDeserializer;
import com.melnenex.ystream.deserializer.Deserializer;
import com.melnenex.ystream.exception.YstreamException;
import com.melnenex.ystream.result.YstreamLcrInterface;
import com.melnenex.ystream.stubserver.LogServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * The server stand-in started in-process on a free port with a script, and what it printed.
 */
final class StandIn implements AutoCloseable {
    /**
     * The same name is used to start LogServer and in every config, so tests can match it in
     * printed output such as the detach line.
     */
    static final String SERVER = "SRV1";
    /**
     * Receives LogServer's output through an autoflushing UTF-8 PrintStream.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final LogServer server;
    private final Path file;

    StandIn(String script, boolean mysqlMode, int partSize) throws IOException {
        file = Files.createTempFile("ystream", ".script");
        Files.write(file, script.getBytes(StandardCharsets.UTF_8));
        // Port 0 is passed, so the real port is read back with getPort. The user and password here
        // must match those set in config.
        server = new LogServer(0, "ystream", "secret", SERVER, file.toString(), mysqlMode, partSize,
                new PrintStream(printed, true, "UTF-8"));
    }

    StandIn(String script) throws IOException {
        this(script, false, 65536);
    }

    <T> YstreamConfig.Builder<T> config(Deserializer<T> deserializer) {
        // Each call returns a new builder, so a test can override single settings, such as the
        // password or the start mode, without affecting others.
        return YstreamConfig.<T>builder()
                .setHost("127.0.0.1")
                .setPort(String.valueOf(server.getPort()))
                .setUser("ystream")
                .setPassword("secret")
                .setServerName(SERVER)
                .setDeserializer(deserializer)
                .setPollTimeout(1);
    }

    YstreamConfig.Builder<YstreamLcrInterface> config() {
        return config(new DefaultDeserializer());
    }

    /**
     * What the stand-in printed, once it has printed the expected text (or after 10 seconds).
     */
    String printed(String expected) throws InterruptedException {
        // Checks every 100 ms, at most 100 times. If the expected text never appears it still
        // returns whatever was printed, and callers assert on the result.
        for (int i = 0; i < 100 && !printed().contains(expected); i++) {
            Thread.sleep(100);
        }
        return printed();
    }

    private synchronized String printed() {
        // Decodes all output so far as UTF-8, matching the PrintStream's encoding.
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The next change that matches, skipping others and empty polls, for up to 10 seconds.
     */
    static <T> T next(YstreamClientBoot<T> client, Predicate<T> wanted) throws YstreamException, InterruptedException {
        // A null from next is an empty poll and is skipped like a non-matching change. The
        // deadline is only checked between polls, so one slow poll can run past it.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            T change = client.next();
            if (change != null && wanted.test(change)) {
                return change;
            }
        }
        // fail always throws, and its generic return type lets it stand as the return value.
        return fail("no change came");
    }

    @Override
    public void close() throws IOException {
        // The server is closed before the script file is deleted.
        server.close();
        Files.delete(file);
    }
}
