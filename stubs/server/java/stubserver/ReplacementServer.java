/*
 * Serves every path from one loopback context: paths under /files/ get bytes from Backend.file
 * typed by Backend.mime, /v1/web/converter answers 302 to the base URL plus the converted path,
 * and all others go to Backend.call, with 404 when it returns null. Any RuntimeException becomes a
 * 500 JSON failure, each exchange is closed in finally, and HEAD gets headers only.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's backend, which cannot be had: a small loopback HTTP server that answers
 * the paths in Api.java from the seed data (system property "seed", default
 * stubs/server/seed.json) and serves the files in the "files" folder beside it. State is kept in
 * memory from the seed on.
 */
public final class ReplacementServer {

    private final HttpServer http;
    private final Backend backend;

    private ReplacementServer(int port) throws IOException {
        backend = new Backend(new File(System.getProperty("seed", "stubs/server/seed.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given loopback port; 0 picks a free one. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Replacement server listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("/files/")) {
                byte[] data = backend.file(r.path.substring(7));
                if (data == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, Backend.mime(r.path), data);
                }
            } else if (r.path.equals("/v1/web/converter")) {
                String to = backend.convert(r.p("path"));
                if (to == null) {
                    json(ex, 404, Backend.failure("文档无法转换"));
                } else {
                    ex.getResponseHeaders().set("Location", r.base + to);
                    send(ex, 302, "text/plain", new byte[0]);
                }
            } else {
                JsonObject reply = backend.call(r);
                json(ex, reply == null ? 404 : 200, reply == null ? Backend.failure("接口不存在") : reply);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, Backend.failure("服务器内部错误"));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Backend.G.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
