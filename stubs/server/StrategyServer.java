/*
 * Stand-in for the game's own strategy server, which is not here. It serves
 * POST /csl/user/open/strategy on loopback and answers with code, msg and records (networkName,
 * campaignName, strategy, adGroup, creative), and under "received" the fields that were posted.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StrategyServer {
    private final HttpServer server;

    public StrategyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/csl/user/open/strategy", exchange -> {
            int status = 200;
            String reply;
            try {
                JSONObject received = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject records = new JSONObject().put("networkName", "").put("campaignName", "")
                        .put("strategy", "0").put("adGroup", "").put("creative", "");
                reply = new JSONObject().put("code", 0).put("msg", "ok").put("records", records)
                        .put("received", received).toString();
            } catch (Exception e) {
                status = 400;
                reply = "{\"code\":400,\"msg\":\"bad request\"}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("strategy server on " + server.getAddress());
    }

    public void stop() {
        server.stop(0);
    }
}
