// Local stand-in for the vendor's HTTP API (https://api.service.example/doctool and its
// /doctool_static downloads), which can't be had here. It runs on 127.0.0.1 with the JDK's
// com.sun.net.httpserver and keeps real state in memory and in a temp folder; nothing is canned.
// Requests are form or multipart POSTs; replies are JSON {code, message, data}, code "0" = ok.
package localapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A parsed request: form fields and, for multipart, the uploaded files (saved to disk). */
    public static class Request {
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, File> files = new LinkedHashMap<>();

        public String get(String name) {
            return form.get(name);
        }
    }

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler to answer with a failure code and message. */
    public static class Fail extends RuntimeException {
        final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final Map<String, Handler> ROUTES = new HashMap<>();
    static HttpServer server;
    static File dataDir;

    /**
     * Starts the server once per class loader and points the app at it through the settings
     * HttpManager and GT read.
     */
    public static synchronized void start() throws IOException {
        if (server == null) {
            dataDir = Files.createTempDirectory("localapi").toFile();
            AccountApi.register(ROUTES);
            PayApi.register(ROUTES);
            TaskApi.register(ROUTES);
            TextApi.register(ROUTES);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/doctool/api/", ApiServer::api);
            server.createContext("/doctool_static/", ApiServer::download);
            server.createContext("/gt/translate", TextApi::gt);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        // each Robolectric sandbox has its own server, so the settings name this one's
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("api.base.url", host + "/doctool");
        System.setProperty("api.download.url", host + "/doctool_static");
        System.setProperty("gt.url", host + "/gt/translate");
    }

    /** Folder for files the server stores; its "static" subfolder is served for download. */
    public static File dataDir(String sub) {
        File dir = new File(dataDir, sub);
        dir.mkdirs();
        return dir;
    }

    static Object ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0");
        reply.put("message", "ok");
        reply.put("data", data);
        return reply;
    }

    private static void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/doctool/api/".length());
        Handler handler = ROUTES.get(name);
        Object reply;
        if (handler == null) {
            send(exchange, 404, "text/plain", ("no such api: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            reply = ok(handler.handle(parse(exchange)));
        } catch (Fail f) {
            JsonObject json = new JsonObject();
            json.addProperty("code", f.code);
            json.addProperty("message", f.getMessage());
            reply = json;
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject json = new JsonObject();
            json.addProperty("code", "500");
            json.addProperty("message", "服务器错误:" + e);
            reply = json;
        }
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/doctool_static/".length());
        File file = new File(dataDir("static"), path).getCanonicalFile();
        if (!file.getPath().startsWith(dataDir("static").getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.form);
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.form);
        }
        return request;
    }

    static void parseForm(String text, Map<String, String> into) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0) + boundary.length();
        while (pos > 0 && pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            int end = indexOf(body, delimiter, headerEnd + 4);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, end);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                File file = new File(Files.createTempDirectory(dataDir("uploads").toPath(), "u").toFile(), new File(fileName).getName());
                Files.write(file.toPath(), content);
                request.files.put(name, file);
            } else {
                request.form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + delimiter.length;
        }
    }

    private static String attribute(String headers, String name) {
        String marker = "; " + name + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) return null;
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a data file shipped beside these classes (stubs/server/localapi). */
    static JsonObject dataFile(String name) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
            return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }
}
