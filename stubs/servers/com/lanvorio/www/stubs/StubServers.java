/*
 * Stand-ins, on this machine, for the two servers that the app calls and that can't be reached
 * here: the vocab host that serves the online question sets (plain HTTP on 127.0.0.1:80, files
 * from stubs/vocab-host) and the Parse server that takes the quiz answers (HTTPS on
 * 127.0.0.1:443, with the key pair that the build makes with keytool). stubs/hosts points the
 * servers' names at 127.0.0.1.
 */
package com.lanvorio.www.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServers {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Path VOCAB_ROOT = Paths.get("stubs", "vocab-host");

    /** The objects that the Parse stand-in was sent, by class name, in the order they came. */
    public static final Map<String, List<JSONObject>> parseObjects = new ConcurrentHashMap<>();

    private static HttpServer sVocabHost;
    private static HttpsServer sParse;

    /** Starts whichever of the two servers is not running yet. */
    public static synchronized void start() throws Exception {
        if (sVocabHost == null) {
            sVocabHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            sVocabHost.createContext("/", StubServers::serveFile);
            sVocabHost.start();
        }
        if (sParse == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            sParse = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            sParse.setHttpsConfigurator(new HttpsConfigurator(ssl));
            sParse.createContext("/1/classes/", StubServers::saveObject);
            sParse.start();
        }
    }

    /** Takes the vocab host down, as when the device is offline; start() brings it back. */
    public static synchronized void stopVocabHost() {
        if (sVocabHost != null) {
            sVocabHost.stop(0);
            sVocabHost = null;
        }
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        Path file = VOCAB_ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(VOCAB_ROOT)
                || !Files.isRegularFile(file)) {
            reply(exchange, 404, "not found", "text/plain");
            return;
        }
        reply(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8),
                "application/json");
    }

    /** POST /1/classes/NAME keeps the object and answers with its new id and creation time. */
    private static void saveObject(HttpExchange exchange) throws IOException {
        String className = exchange.getRequestURI().getPath().substring("/1/classes/".length());
        if (!"POST".equals(exchange.getRequestMethod()) || className.isEmpty() || className.contains("/")) {
            reply(exchange, 404, "{\"code\":101,\"error\":\"not found\"}", "application/json");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject object = new JSONObject(body);
            List<JSONObject> saved = parseObjects.computeIfAbsent(className, k -> new ArrayList<>());
            String objectId;
            synchronized (saved) {
                saved.add(object);
                // Ids are the class name plus a running count, so the third object saved under a
                // class Foo gets Foo3; Parse itself gives random ids.
                objectId = className + saved.size();
            }
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject created = new JSONObject().put("objectId", objectId).put("createdAt", iso.format(new Date()));
            reply(exchange, 201, created.toString(), "application/json");
        } catch (Exception e) {
            reply(exchange, 400, "{\"code\":107,\"error\":\"invalid JSON\"}", "application/json");
        }
    }

    private static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
