/*
 * Stand-in for the database server that serves the logic log. It listens on a loopback port,
 * takes the driver stand-in's login (cmd 1) and logout (cmd 2), answers an attach with an attach
 * reply, streams the script's changes as logic-log packets (cmd 0x62), then sends a heartbeat a
 * second while idle. It prints each checkpoint reply it receives and the detach, and reports the
 * last applied position in its next checkpoints. A packet longer than the part size goes out in
 * parts with the more-data flag.
 *
 * java ... com.melnenex.ystream.stubserver.LogServer --port 15432 --user U --password P
 *     --server-name NAME --script FILE [--mysql] [--part-size BYTES]
 */
package com.melnenex.ystream.stubserver;

import com.yashandb.protocol.ErrorBuffer;
import com.yashandb.protocol.MsgType;
import com.yashandb.protocol.Packet;
import com.yashandb.protocol.Protocol;
import com.yashandb.util.CharacterSet;

import java.io.Closeable;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class LogServer implements Closeable {
    public static final int BAD_LOGIN = 10001;
    public static final int UNKNOWN_SERVER = 10002;
    private static final int ATTACH = 1;
    private static final int DETACH = 3;
    private static final int REPLY_CKPT = 9;

    private final String user;
    private final String password;
    private final String serverName;
    private final Script script;
    private final boolean mysqlMode;
    private final int partSize;
    private final PrintStream out;
    private final ServerSocket serverSocket;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private final AtomicInteger sessions = new AtomicInteger();

    /**
     * Listens on 127.0.0.1 at port (0 for a free one) and serves the script at path.
     */
    public LogServer(int port, String user, String password, String serverName, String path, boolean mysqlMode,
                     int partSize, PrintStream out) throws IOException {
        if (partSize <= Packet.HEAD_SIZE) {
            throw new IllegalArgumentException("part size must be over " + Packet.HEAD_SIZE);
        }
        this.user = user;
        this.password = password;
        this.serverName = serverName;
        this.script = Script.load(Paths.get(path));
        this.mysqlMode = mysqlMode;
        this.partSize = partSize;
        this.out = out;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept, "LogServer-accept");
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].startsWith("--")) {
                throw new IllegalArgumentException("unexpected argument " + args[i]);
            }
            boolean flag = args[i].equals("--mysql");
            options.put(args[i].substring(2), flag ? "true" : args[++i]);
        }
        for (String required : new String[]{"port", "user", "password", "server-name", "script"}) {
            if (!options.containsKey(required)) {
                throw new IllegalArgumentException("missing --" + required);
            }
        }
        LogServer server = new LogServer(Integer.parseInt(options.get("port")), options.get("user"),
                options.get("password"), options.get("server-name"), options.get("script"),
                options.containsKey("mysql"), Integer.parseInt(options.getOrDefault("part-size", "65536")), System.out);
        System.out.println("listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                sockets.add(socket);
                daemon(() -> serve(socket), "LogServer-connection");
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            Protocol protocol = new Protocol(socket);
            AtomicReference<Script.Pos> applied = new AtomicReference<>(Script.Pos.ZERO);
            if (!login(protocol)) {
                return;
            }
            while (true) {
                byte[] frame = protocol.receivePacket().getBuffer();
                if (frame[4] == MsgType.LOGOUT.getCode()) {
                    out.println("logout");
                    return;
                }
                switch (frame[8]) {
                    case ATTACH:
                        String name = name(frame, 13);
                        if (!name.equals(serverName)) {
                            protocol.sendPacket(ErrorBuffer.encode(MsgType.CMD_LOGIC_LOG, UNKNOWN_SERVER,
                                    "ystream server " + name + " does not exist", Script.CHARSET));
                            break;
                        }
                        Script.Pos last = Script.Pos.read(frame, 89);
                        Script.Pos recover = last.compareTo(Script.Pos.ZERO) == 0 ? null : last;
                        out.println("attach " + name + (recover == null ? "" : " recover after " + recover));
                        if (recover != null) {
                            applied.set(recover);
                        }
                        protocol.sendPacket(packet(new Body(2).u32(0x102).u8(0).u8(mysqlMode ? 1 : 0).zeros(30).toBytes(), 0, 45, false));
                        daemon(() -> stream(protocol, recover, applied), "LogServer-stream");
                        break;
                    case REPLY_CKPT:
                        boolean keepAlive = frame[10] != 0;
                        out.printf("ckpt reply: keepAlive=%s lastReceived=[%s] applied=[%s]%n", keepAlive,
                                Script.Pos.read(frame, 17), Script.Pos.read(frame, 39));
                        if (!keepAlive) {
                            applied.set(Script.Pos.read(frame, 39));
                        }
                        break;
                    case DETACH:
                        out.println("detach " + name(frame, 9));
                        return;
                    default:
                        out.println("unknown packet type " + frame[8]);
                }
            }
        } catch (SQLException | IOException e) {
            // the connection has ended
        } finally {
            sockets.remove(socket);
            try {
                socket.close();
            } catch (IOException ignore) {
                // closed already
            }
        }
    }

    /**
     * Answers the login with the session's charset ids and id, or an error frame for a wrong user
     * or password.
     */
    private boolean login(Protocol protocol) throws SQLException {
        byte[] frame = protocol.receivePacket().getBuffer();
        Map<String, String> properties = new HashMap<>();
        for (String line : new String(frame, Packet.HEAD_SIZE, frame.length - Packet.HEAD_SIZE, StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                properties.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        out.println("login " + properties.get("user") + " as " + properties.get("clientName"));
        if (!user.equals(properties.get("user")) || !password.equals(properties.get("password"))) {
            protocol.sendPacket(ErrorBuffer.encode(MsgType.LOGIN, BAD_LOGIN, "invalid user name or password", Script.CHARSET));
            return false;
        }
        Packet answer = new Packet(17, Script.CHARSET);
        answer.writeBytes(new Body(0).u16(CharacterSet.UTF8).u16(CharacterSet.UTF16).u32(sessions.incrementAndGet()).toBytes());
        answer.setCmd(MsgType.LOGIN);
        protocol.sendPacket(answer);
        return true;
    }

    private static String name(byte[] frame, int at) {
        int end = at;
        while (end < frame.length && end < at + 68 && frame[end] != 0) {
            end++;
        }
        return new String(frame, at, end - at, Script.CHARSET);
    }

    private static Packet packet(byte[] frame, int from, int length, boolean more) {
        Packet packet = new Packet(Packet.HEAD_SIZE + length, Script.CHARSET);
        packet.writeBytes(Arrays.copyOf(frame, Packet.HEAD_SIZE));
        packet.writeBytes(Arrays.copyOfRange(frame, Packet.HEAD_SIZE + from, Packet.HEAD_SIZE + from + length));
        packet.setCmd(MsgType.CMD_LOGIC_LOG);
        packet.setHasMore(more);
        return packet;
    }

    /**
     * Sends one logic-log packet, in parts of at most partSize bytes, heads included.
     */
    private void send(Protocol protocol, byte[] frame) throws SQLException {
        int body = frame.length - Packet.HEAD_SIZE;
        int max = partSize - Packet.HEAD_SIZE;
        for (int from = 0; from == 0 || from < body; from += max) {
            protocol.sendPacket(packet(frame, from, Math.min(max, body - from), from + max < body));
        }
    }

    private void stream(Protocol protocol, Script.Pos recover, AtomicReference<Script.Pos> applied) {
        try {
            script.play(recover, applied::get, frame -> send(protocol, frame));
            while (true) {
                TimeUnit.SECONDS.sleep(1);
                long micros = System.currentTimeMillis() * 1000;
                send(protocol, new Body(10).i64(micros).zeros(120).toBytes());
            }
        } catch (SQLException | InterruptedException e) {
            // the connection has ended
        }
    }

    /**
     * Stops listening and ends every connection.
     */
    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : sockets) {
            socket.close();
        }
    }
}
