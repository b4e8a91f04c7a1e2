// Stand-in for the wall controller on the network: its HTTP server (plain or AES-encrypted
// requests) and its answer to UDP discovery, both on 127.0.0.1 only, serving a ControllerModel.
package com.renrilin.advantage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ControllerStandIn {

    private static final List<ControllerStandIn> started = new CopyOnWriteArrayList<>();
    private static DatagramSocket discovery;

    public final ControllerModel model;
    /** false: answers neither discovery nor HTTP (the relay still reaches the model). */
    public volatile boolean onWifi = true;
    private ServerSocket server;
    private ExecutorService pool;

    public ControllerStandIn(ControllerModel model) {
        this.model = model;
    }

    public synchronized void start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newFixedThreadPool(4);
        ServerSocket listening = server;
        ExecutorService workers = pool;
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket client = listening.accept();
                    workers.execute(() -> serve(client));
                }
            } catch (Exception ex) {
                // closed by stop()
            }
        }, "controller stand-in");
        t.setDaemon(true);
        t.start();
        discoveryPort();
        started.add(this);
        RelayStandIn.models.add(model);
    }

    public synchronized void stop() {
        started.remove(this);
        RelayStandIn.models.remove(model);
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            pool.shutdownNow();
            server = null;
        }
    }

    public static void stopAll() {
        for (ControllerStandIn c : started) c.stop();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * One request and its reply. The target is taken whole, up to the protocol: the app's client
     * sends a name's spaces as they are.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not used
            }
            if (line == null || !onWifi) return; // dropped without a reply
            String token = line.substring(line.indexOf(' ') + 2, line.lastIndexOf(" HTTP/"));
            byte[] body;
            if (model.key == null) {
                body = model.handle(token);
            } else {
                AesCodec codec = new AesCodec();
                codec.setKey(model.key.getBytes());
                byte[] plain = codec.decrypt(token.getBytes());
                boolean urlSafe = token.charAt(token.length() - 1) == AesCodec.URL_SAFE_MARKER;
                body = plain == null ? null : codec.encrypt(model.handle(new String(plain)), urlSafe);
            }
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + (body == null ? "400 Bad Request" : "200 OK") + "\r\nContent-Length: "
                    + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            if (body != null) out.write(body);
        } catch (IOException ignored) {
            // the app gave up on the request
        }
    }

    /** The UDP port the app sends "discover" to; starts the shared responder on first use. */
    public static synchronized int discoveryPort() throws IOException {
        if (discovery == null) {
            discovery = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            Thread t = new Thread(ControllerStandIn::answerDiscovery, "discovery stand-in");
            t.setDaemon(true);
            t.start();
        }
        return discovery.getLocalPort();
    }

    private static void answerDiscovery() {
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket in = new DatagramPacket(buf, buf.length);
            try {
                discovery.receive(in);
                if (!new String(buf, 0, in.getLength(), StandardCharsets.US_ASCII).trim().equals("discover")) continue;
                for (ControllerStandIn c : started) {
                    if (!c.onWifi) continue;
                    String m = c.model.key == null ? "" : "<key>" + c.model.key + "</key>";
                    String mac = c.model.type == null ? "" : "<mac>" + c.model.mac + "</mac>";
                    byte[] out = ("<?xml version=\"1.0\"?><iZS10.3><request>discover</request>" + mac
                            + "<port>" + c.getPort() + "</port>" + m + "</iZS10.3>").getBytes(StandardCharsets.US_ASCII);
                    discovery.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception ex) {
                if (discovery.isClosed()) return;
            }
        }
    }
}
