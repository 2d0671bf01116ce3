/*
 * Stand-in for the OLS web API that the plugin reports beacons to (the real server can't be had
 * here). An HTTP server on 127.0.0.1 that takes the plugin's JSON POST: with an olsjwt header and
 * a body that parses, it answers status 0 with its own call interval; otherwise status 1 with
 * errInfo. It prints each request it took and keeps it for whoever started it.
 */
package stubs.ols;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class OlsApiServer {

    /** One request as the server took it. */
    public static final class Request {
        public final String path;
        public final String olsjwt;
        public final String olsver;
        public final String olslang;
        public final String body;

        Request(HttpExchange exchange, String body) {
            this.path = exchange.getRequestURI().getPath();
            this.olsjwt = exchange.getRequestHeaders().getFirst("olsjwt");
            this.olsver = exchange.getRequestHeaders().getFirst("olsver");
            this.olslang = exchange.getRequestHeaders().getFirst("olslang");
            this.body = body;
        }

        @Override
        public String toString() {
            return "POST " + path + " olsjwt=" + olsjwt + " olsver=" + olsver + " olslang=" + olslang + " body=" + body;
        }
    }

    public final BlockingQueue<Request> received = new LinkedBlockingQueue<>();

    private final HttpServer server;
    private final long callInterval;

    /** port 0 takes any free port. */
    public OlsApiServer(int port, long callInterval) throws IOException {
        this.callInterval = callInterval;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final Request request = new Request(exchange, body);
        System.out.println("[OLS API] took " + request);
        received.add(request);

        final JsonObject answer = new JsonObject();
        if (request.olsjwt != null && isJsonObject(body)) {
            final JsonObject data = new JsonObject();
            data.addProperty("callInterval", callInterval);
            answer.addProperty("status", 0);
            answer.add("data", data);
        } else {
            final JsonObject errInfo = new JsonObject();
            errInfo.addProperty("errorCode", request.olsjwt == null ? "E401" : "E400");
            errInfo.addProperty("errorMsg", request.olsjwt == null ? "no olsjwt header" : "body is not JSON");
            answer.addProperty("status", 1);
            answer.add("errInfo", errInfo);
        }

        final byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isJsonObject(String body) {
        try {
            final JsonElement element = new JsonParser().parse(body);
            return element.isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
