/*
 * Stand-in for the two servers the app talks to and that can't be had here: the stats server
 * (POST http://ics.stats.example/ics/report/stat, form field json) and the id check server
 * (POST http://checkserver.example/ics/tool/idcheck). It runs on a free loopback port and points the
 * JVM's HTTP proxy at itself, so the app's own URLs stay and reach it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    /** Every risk event received, in order. */
    public static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ics/report/stat", StandInServer::stat);
        // The id check is a device check that no stand-in may pass: it always refuses.
        server.createContext("/ics/tool/idcheck",
                exchange -> answer(exchange, "{\"code\":\"40001\",\"msg\":\"device not verified\"}"));
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void stat(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int received = 0;
        for (String field : body.split("&")) {
            if (field.startsWith("json=")) {
                JsonObject block = JsonParser.parseString(
                        URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement event : block.getAsJsonArray("events")) {
                    System.out.println("stats server received: " + event);
                    EVENTS.add(event.getAsJsonObject());
                    received++;
                }
            }
        }
        answer(exchange, "{\"code\":\"00000\",\"msg\":\"ok\",\"received\":" + received
                + ",\"total\":" + EVENTS.size() + "}");
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
