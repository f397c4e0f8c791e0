// Stand-in for the account server, on 127.0.0.1: for POST .../AccountServer/NAME.json it checks
// the sign as the SDK makes it (md5 of the secret, the values sorted by key but for appid, ts and
// sign, then ts) and answers JSON made from the request, {"code":0,"api":NAME,"params":{...}}, or
// a non-zero code and a msg when the sign is missing or wrong.
package com.fendedex.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class AccountServer {

    private final HttpServer server;
    private final String secret;
    /** The last reply sent, so that a caller can see what reached the server. */
    public volatile JsonObject last;

    /** Starts on 127.0.0.1 at port, 0 for any free one. */
    public AccountServer(int port, String secret) throws IOException {
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/AccountServer/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/AccountServer/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String api = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject params = new JsonObject();
        Map<String, String> signed = new TreeMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            params.addProperty(key, value);
            if (!key.equals("appid") && !key.equals("ts") && !key.equals("sign"))
                signed.put(key, value);
        }
        JsonObject reply = new JsonObject();
        if (!params.has("sign") || !params.has("ts")) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "sign missing");
        } else if (!params.get("sign").getAsString().equals(md5(secret + String.join("", signed.values()) + params.get("ts").getAsString()))) {
            reply.addProperty("code", 2);
            reply.addProperty("msg", "sign wrong");
        } else {
            reply.addProperty("code", 0);
        }
        reply.addProperty("api", api);
        reply.add("params", params);
        last = reply;
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
