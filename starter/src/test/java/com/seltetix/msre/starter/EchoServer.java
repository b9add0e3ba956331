/*
 * Serves every path from a JDK HttpServer on a free loopback port. Each request body is read
 * completely, and the answer is a success envelope whose data holds the method, path, query, body
 * and first X-Test header. Tests read those fields back to see exactly what a remote call sent.
 * The server starts in the constructor and stops without delay in close.
 */
package com.seltetix.msre.starter;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The remote service of the starter's tests: answers every request with a JSON body that echoes its
 * method, query, body and X-Test header.
 */
public class EchoServer implements AutoCloseable {

    private final HttpServer server;

    public EchoServer() throws IOException {
        // Port 0 lets the system choose a free port, which port() reports back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                // Reads until read returns no more bytes, so a request of any length is collected
                // in full before answering.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, read);
                }
            }
            JSONObject echo = new JSONObject();
            echo.put("method", exchange.getRequestMethod());
            echo.put("path", exchange.getRequestURI().getPath());
            // getQuery is null when the request has no query string, and the echo carries that
            // null.
            echo.put("query", exchange.getRequestURI().getQuery());
            echo.put("body", new String(body.toByteArray(), StandardCharsets.UTF_8));
            // Only the first value of X-Test is echoed.
            echo.put("header", exchange.getRequestHeaders().getFirst("X-Test"));
            JSONObject result = new JSONObject();
            // The success, message and data keys form the envelope the starter turns into a
            // SeltetixResult; echoed in StarterTest takes the data part as a JSONObject.
            result.put("success", true);
            result.put("message", "echo");
            result.put("data", echo);
            byte[] answer = result.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // Giving the exact length sends a fixed-length response, which the write below must
            // fill.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        // stop(0) does not wait for exchanges still in progress.
        server.stop(0);
    }
}
