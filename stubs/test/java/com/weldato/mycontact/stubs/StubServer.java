package com.weldato.mycontact.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in server on 127.0.0.1, for runs and tests only. While it runs, the JVM's http proxy port points at
 * it, so the app's own URLs reach it unchanged; close() stops it and puts the old port back.
 */
public abstract class StubServer implements HttpHandler, AutoCloseable {
    private final HttpServer server;
    private final String previousProxyPort = System.getProperty("http.proxyPort");

    protected StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    protected static void answer(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        if (previousProxyPort == null) {
            System.clearProperty("http.proxyPort");
        } else {
            System.setProperty("http.proxyPort", previousProxyPort);
        }
    }
}
