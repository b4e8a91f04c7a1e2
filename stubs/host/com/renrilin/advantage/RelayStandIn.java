// Stand-in for the relay and versions server at https://remote.example/v1/ (served on
// 127.0.0.1:443): getVersions from its settings, and relay messages run on the controller models
// it reaches by mac.
package com.renrilin.advantage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RelayStandIn {

    public static volatile String wacaVersion = "9.30";
    public static volatile String androidVersion = "3.290";
    /** Models the relay reaches, matched by their current mac; ControllerStandIn.start adds its own. */
    public static final List<ControllerModel> models = new CopyOnWriteArrayList<>();

    private static HttpsServer server;
    private static ExecutorService pool;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("relay.store"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/v1/", RelayStandIn::serve);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (path.equals("/v1/getVersions")) {
            send(ex, ("<?xml version=\"1.0\"?><versions><waca>" + wacaVersion + "</waca><android>"
                    + androidVersion + "</android></versions>\r\n\r\n").getBytes());
        } else if (path.equals("/v1/relay")) {
            send(ex, relay(ex.getRequestURI().getRawQuery()));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] relay(String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int e = pair.indexOf('=');
            if (e > 0) p.put(pair.substring(0, e), pair.substring(e + 1));
        }
        ControllerModel model = null;
        for (ControllerModel m : models) {
            if (m.mac.equals(p.get("mac"))) model = m;
        }
        if (model == null) return "<?xml version=\"1.0\"?><reply>5</reply>\r\n\r\n".getBytes();
        byte[] plain = null;
        AesCodec codec = new AesCodec();
        if (model.key != null && p.get("message") != null) {
            codec.setKey(model.key.getBytes());
            plain = codec.decrypt(p.get("message").getBytes());
        }
        if (plain == null) return "Advantage Air Waca v1\r\n\r\n".getBytes();
        return codec.encrypt(model.handle(new String(plain)), true);
    }
}
