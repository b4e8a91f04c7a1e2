// Stand-in for the wall controller on the network: its HTTP server (plain or AES-encrypted
// requests) and its answer to UDP discovery, both on 127.0.0.1 only, serving a ControllerModel.
package com.renrilin.advantage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
    private HttpServer server;
    private ExecutorService pool;

    public ControllerStandIn(ControllerModel model) {
        this.model = model;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        discoveryPort();
        started.add(this);
        RelayStandIn.models.add(model);
    }

    public synchronized void stop() {
        started.remove(this);
        RelayStandIn.models.remove(model);
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public static void stopAll() {
        for (ControllerStandIn c : started) c.stop();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        if (!onWifi) {
            ex.close(); // no headers sent: the connection is dropped without a reply
            return;
        }
        String token = ex.getRequestURI().getRawPath().substring(1);
        if (ex.getRequestURI().getRawQuery() != null) token += "?" + ex.getRequestURI().getRawQuery();
        byte[] body;
        if (model.key == null) {
            body = model.handle(token);
        } else {
            AesCodec codec = new AesCodec();
            codec.setKey(model.key.getBytes());
            byte[] plain = codec.decrypt(token.getBytes());
            if (plain == null) {
                ex.sendResponseHeaders(400, -1);
                ex.close();
                return;
            }
            boolean urlSafe = token.charAt(token.length() - 1) == AesCodec.URL_SAFE_MARKER;
            body = codec.encrypt(model.handle(new String(plain)), urlSafe);
        }
        send(ex, body);
    }

    static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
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
                    byte[] out = ("<?xml version=\"1.0\"?><iZS10.3><request>discover</request><mac>" + c.model.mac
                            + "</mac><port>" + c.getPort() + "</port>" + m + "</iZS10.3>").getBytes(StandardCharsets.US_ASCII);
                    discovery.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception ex) {
                if (discovery.isClosed()) return;
            }
        }
    }
}
