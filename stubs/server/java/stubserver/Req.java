/*
 * Parses an HttpExchange once in its constructor: query fields first, then the body by
 * Content-Type, so same-named form or multipart fields overwrite query ones. A JSON body that
 * fails to parse leaves json null. Multipart is split as ISO-8859-1 text, so every byte maps to
 * one char; text parts go into params, and the last file part fills fileName and file. need, num
 * and id throw Fail on missing or non-numeric values.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed request: query and form fields, multipart text parts and the file part, a JSON body,
 * the token header and the base URL (from the Host header) for the URLs the reply hands out.
 */
final class Req {

    /** An application failure: answered with HTTP 200 and successFlg false. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    final String method;
    final String path;
    final String base;
    final String token;
    final Map<String, String> params = new HashMap<>();
    JsonObject json;
    String fileName;
    byte[] file;
    /** The account the token belongs to; set by the dispatcher. */
    String user;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        token = ex.getRequestHeaders().getFirst("accessToken");
        decode(ex.getRequestURI().getRawQuery());
        byte[] body = read(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(text);
        } else if (type.startsWith("application/json") && text.trim().startsWith("{")) {
            try {
                json = new JsonParser().parse(text).getAsJsonObject();
            } catch (RuntimeException e) {
                json = null;
            }
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
    }

    /** The parameter, or null when the request left it out. */
    String p(String name) {
        return params.get(name);
    }

    /** The parameter, which must be present and non-empty. */
    String need(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("缺少参数" + name);
        }
        return v.trim();
    }

    int num(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数" + name + "不是数字");
        }
    }

    long id(String name) {
        try {
            return Long.parseLong(need(name));
        } catch (NumberFormatException e) {
            throw new Fail("参数" + name + "不是数字");
        }
    }

    private void decode(String s) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            params.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body; bytes map 1:1 to ISO-8859-1 chars, so the file part stays exact. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String value = part.substring(h + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            String name = attr(head, "name");
            String fn = attr(head, "filename");
            if (fn != null) {
                fileName = new String(fn.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                file = bytes;
            } else if (name != null) {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
