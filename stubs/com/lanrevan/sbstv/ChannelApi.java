package com.lanrevan.sbstv;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel API at Constant.apiinfo, which can't be reached from here: an HTTP
 * server on 127.0.0.1 that answers GET /channel/stream.php with the reply its caller sets.
 * Point Constant.apiinfo at url().
 */
public class ChannelApi implements AutoCloseable {
    private final HttpServer server;
    private volatile String reply = "";
    /** Requests answered so far. */
    public final AtomicInteger answered = new AtomicInteger();

    public ChannelApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/channel/stream.php", exchange -> {
            System.out.println("channel API stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            answered.incrementAndGet();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/channel/stream.php";
    }

    /** Answers {"sbs": details}, details keyed name, logo, stream, bannertop and bannerbottom. */
    public void serve(Map<String, String> details) throws JSONException {
        reply = new JSONObject().put("sbs", new JSONObject(details)).toString();
    }

    /** Answers this body as it is. */
    public void reply(String body) {
        reply = body;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
