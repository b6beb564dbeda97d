/*
 * Stand-in for the ZQ110 mobile receipt printer, a device that can't be had here. It reads the
 * bytes the app sends, answers as the app expects and keeps its state: model, code page, the
 * setting blocks and encryption byte, and the stored NV image keys. Transports: a TCP server on
 * 127.0.0.1:6101, UDP search responders on 127.0.0.1 ports 3337 and 48781, and serve(in, out) for
 * any stream pair (Robolectric's Bluetooth socket and USB connection streams). Every command it
 * understood is logged; anything else (firmware) is kept as received data.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class PrinterStandIn {
    public static final int TCP_PORT = 6101;
    public static final int WLAN_PORT = 3337;
    public static final int LAN_PORT = 48781;

    public volatile String model = "ZQ110";
    public volatile String codePage = "PC437";
    /** Setting blocks 1 to 8 (index 0 unused), eight ASCII bytes each. */
    public final byte[][] blocks = new byte[9][8];
    public volatile byte encryption = 0x30;
    /** Stored NV images by key: the define command's data after the key. */
    public final TreeMap<Integer, byte[]> nvImages = new TreeMap<>();
    /** Each command understood, in the order received. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Bytes that were no command, such as firmware. */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private final List<Closeable> open = Collections.synchronizedList(new ArrayList<>());
    private int blocksEightInSession;

    public PrinterStandIn() {
        for (byte[] block : blocks) Arrays.fill(block, (byte) 0x30);
    }

    /** Accepts TCP connections on 127.0.0.1:6101 and serves each one. */
    public void startTcp() throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), TCP_PORT));
        open.add(server);
        background(() -> {
            while (true) {
                Socket socket = server.accept();
                open.add(socket);
                background(() -> serve(socket.getInputStream(), socket.getOutputStream()));
            }
        });
    }

    /** Answers the two UDP searches with this stand-in's loopback address. */
    public void startUdp() throws IOException {
        byte[] address = InetAddress.getLoopbackAddress().getAddress();
        respond(WLAN_PORT, "__[I_F]__[PRT_REG]", "__[I_F]__[REG_RSP]", 24, address);
        respond(LAN_PORT, "FIND", "IMIN", 10, address);
    }

    private void respond(int port, String request, String response, int at, byte[] address)
            throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        open.add(socket);
        byte[] reply = Arrays.copyOf(response.getBytes(StandardCharsets.US_ASCII), at + 4);
        System.arraycopy(address, 0, reply, at, 4);
        background(() -> {
            byte[] buf = new byte[256];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.US_ASCII);
                if (text.equals(request)) {
                    socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            }
        });
    }

    /** Reads commands from in until it ends, writing each answer to out. */
    public void serve(InputStream in, OutputStream out) throws IOException {
        byte[] pending = new byte[0];
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) >= 0) {
            pending = Arrays.copyOf(pending, pending.length + n);
            System.arraycopy(buf, 0, pending, pending.length - n, n);
            int used;
            while (pending.length > 0 && (used = command(pending, out)) > 0) {
                pending = Arrays.copyOfRange(pending, used, pending.length);
            }
        }
    }

    /** Serves the stream pair on a thread of its own. */
    public void serveInBackground(InputStream in, OutputStream out) {
        background(() -> serve(in, out));
    }

    /** Handles the command at the start of data; returns the bytes used, 0 when more must come. */
    private int command(byte[] data, OutputStream out) throws IOException {
        int b0 = data[0] & 0xFF;
        if (b0 == 0x06) {
            log.add("ack");
            return 1;
        }
        if (b0 == 0x08) {
            byte[] readEncryption = {0x08, 0x4D, 0x53, 0x02, 0x00, 0x35};
            int match = prefix(data, readEncryption);
            if (match == readEncryption.length) {
                log.add("read encryption");
                reply(out, new byte[] {encryption});
                return match;
            }
            return match == data.length ? 0 : raw(data);
        }
        if (b0 != 0x1D) return raw(data);
        if (data.length < 3) return 0;
        if (data[1] == 0x49 && (data[2] == 0x43 || data[2] == 0x45)) {
            boolean isModel = data[2] == 0x43;
            log.add(isModel ? "read model" : "read code page");
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.write('_');
            answer.write((isModel ? model : codePage).getBytes(StandardCharsets.US_ASCII));
            answer.write(0);
            reply(out, answer.toByteArray());
            return 3;
        }
        if (data[1] != 0x28 || (data[2] != 0x45 && data[2] != 0x4C)) return raw(data);
        if (data.length < 6) return 0;
        int length = 5 + (data[3] & 0xFF) + ((data[4] & 0xFF) << 8);
        // A block write declares 0B 00 but carries function, block number and 8 data bytes.
        if (data[2] == 0x45 && data[5] == 0x03) length = 15;
        if (data.length < length) return 0;
        byte[] body = Arrays.copyOfRange(data, 5, length);
        if (data[2] == 0x45) settings(body, out);
        else nvImage(body, out);
        return length;
    }

    private void settings(byte[] body, OutputStream out) throws IOException {
        int fn = body[0];
        if (fn == 0x04) {
            int n = body[1];
            log.add("read block " + n);
            byte[] answer = new byte[11];
            answer[0] = 0x37;
            answer[1] = 0x21;
            System.arraycopy(blocks[n], 0, answer, 2, 8);
            reply(out, answer);
        } else if (fn == 0x01) {
            log.add("write in");
            blocksEightInSession = 0;
            reply(out, new byte[] {0x37, 0x20, 0x00});
        } else if (fn == 0x03) {
            int n = body[1];
            if (n == 8 && blocksEightInSession++ > 0) {
                encryption = body[2];
                log.add("write encryption");
            } else {
                System.arraycopy(body, 2, blocks[n], 0, 8);
                log.add("write block " + n);
            }
        } else if (fn == 0x02) {
            log.add("write out");
        } else {
            log.add("settings function " + fn);
        }
    }

    private void nvImage(byte[] body, OutputStream out) throws IOException {
        int fn = body[1];
        if (fn == 0x40) {
            log.add("nv list");
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            answer.write(new byte[] {0x37, 0x72, 0x40});
            synchronized (nvImages) {
                for (int key : nvImages.keySet()) {
                    answer.write('0' + key / 10);
                    answer.write('0' + key % 10);
                }
            }
            answer.write(0);
            reply(out, answer.toByteArray());
        } else if (fn == 0x43) {
            int key = key(body[3], body[4]);
            synchronized (nvImages) {
                nvImages.put(key, Arrays.copyOfRange(body, 5, body.length));
            }
            int width = (body[6] & 0xFF) + ((body[7] & 0xFF) << 8);
            int height = (body[8] & 0xFF) + ((body[9] & 0xFF) << 8);
            log.add("nv define " + key + " " + width + "x" + height);
        } else if (fn == 0x42) {
            int key = key(body[2], body[3]);
            synchronized (nvImages) {
                nvImages.remove(key);
            }
            log.add("nv remove " + key);
        } else if (fn == 0x41) {
            synchronized (nvImages) {
                nvImages.clear();
            }
            log.add("nv remove all");
        } else if (fn == 0x45) {
            log.add("nv print " + key(body[2], body[3]));
        } else {
            log.add("nv function " + fn);
        }
    }

    private static int key(byte tens, byte units) {
        return (tens - '0') * 10 + (units - '0');
    }

    /** How many leading bytes of data match command. */
    private static int prefix(byte[] data, byte[] command) {
        int i = 0;
        while (i < data.length && i < command.length && data[i] == command[i]) i++;
        return i;
    }

    /** Keeps the bytes up to the next that could start a command as received data. */
    private int raw(byte[] data) {
        int n = 1;
        while (n < data.length && data[n] != 0x1D && data[n] != 0x08 && data[n] != 0x06) n++;
        synchronized (received) {
            received.write(data, 0, n);
        }
        return n;
    }

    private static void reply(OutputStream out, byte[] answer) throws IOException {
        out.write(answer);
        out.flush();
    }

    public byte[] receivedBytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** Closes every socket it opened. */
    public void stop() {
        synchronized (open) {
            for (Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
            open.clear();
        }
    }

    private interface Job {
        void run() throws IOException;
    }

    private static void background(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException ended) {
                // the link or socket was closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
