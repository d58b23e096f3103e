/*
 * Stand-in for the app's health server, which can't be had: a plain JDK HTTP server on a free
 * loopback port. Its data lives in memory, seeded from the plain files in stubs/server/data; every
 * answer is worked out from that seed and from what clients sent before. Each area registers its
 * endpoints (form POSTs answered with {"result", "dataJson", "code"}); files under data/files and
 * uploaded images are served by GET under /files/. What a real server would send by SMS is written
 * to its log (standard output, lines starting with "[server]").
 */
package com.galvevio.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthServer {

    /** One form POST: the decoded form fields in, the reply out. */
    public interface Endpoint {
        JsonObject answer(Map<String, String> form) throws Exception;
    }

    static final Gson GSON = new Gson();

    final AccountEndpoints accounts;
    final NewsEndpoints news;
    final DataEndpoints measurements;
    final ManagerEndpoints manager;
    final DoctorEndpoints doctors;
    final PlanEndpoints plans;
    public final VipEndpoints vip;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final File data;
    private HttpServer http;
    private String base;

    public HealthServer() throws IOException {
        this(new File("stubs/server/data"));
    }

    public HealthServer(File data) throws IOException {
        this.data = data;
        File[] seeded = new File(data, "files").listFiles();
        for (File file : seeded == null ? new File[0] : seeded) {
            files.put("/files/" + file.getName(), Files.readAllBytes(file.toPath()));
        }
        accounts = new AccountEndpoints(this);
        news = new NewsEndpoints(this);
        measurements = new DataEndpoints(this);
        manager = new ManagerEndpoints(this);
        doctors = new DoctorEndpoints(this);
        plans = new PlanEndpoints(this);
        vip = new VipEndpoints(this);
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        log("listening at " + base);
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Serves bytes at a path under /files/ and returns their URL. */
    synchronized String putFile(String name, byte[] bytes) {
        files.put("/files/" + name, bytes);
        return url(name);
    }

    synchronized byte[] file(String name) {
        return files.get("/files/" + name);
    }

    String url(String fileName) {
        return base + "/files/" + fileName;
    }

    /** The text of a seed file of stubs/server/data. */
    String seedText(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Reads a seed file holding a JSON array of the given element type. */
    <T> List<T> seed(String name, Class<T> element) throws IOException {
        return GSON.fromJson(seedText(name), TypeToken.getParameterized(List.class, element).getType());
    }

    void log(String line) {
        System.out.println("[server] " + line);
        synchronized (log) {
            log.add(line);
        }
    }

    /** The lines the server has logged, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    static JsonObject ok(Object dataJson) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", true);
        if (dataJson != null) {
            reply.add("dataJson", GSON.toJsonTree(dataJson));
        }
        return reply;
    }

    /**
     * One page of items as the app's list beans read it; queryJson holds currentPage (from 1) and
     * pageSize as the app sends them.
     */
    static JsonObject page(List<?> items, String queryJson) {
        JsonObject query = GSON.fromJson(queryJson == null ? "{}" : queryJson, JsonObject.class);
        int size = query.has("pageSize") ? Math.max(1, query.get("pageSize").getAsInt()) : 10;
        int pages = Math.max(1, (items.size() + size - 1) / size);
        int current = query.has("currentPage") ? Math.min(Math.max(1, query.get("currentPage").getAsInt()), pages) : 1;
        JsonObject page = new JsonObject();
        page.addProperty("pageSize", size);
        page.addProperty("currentPage", current);
        page.addProperty("prevPage", Math.max(1, current - 1));
        page.addProperty("nextPage", Math.min(pages, current + 1));
        page.addProperty("count", items.size());
        page.addProperty("pageNum", pages);
        page.add("content", GSON.toJsonTree(items.subList(Math.min(items.size(), (current - 1) * size),
                Math.min(items.size(), current * size))));
        return page;
    }

    static JsonObject refuse(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", false);
        reply.addProperty("code", code);
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            Endpoint endpoint = endpoints.get(path);
            if ("POST".equals(exchange.getRequestMethod()) && endpoint != null) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JsonObject reply;
                synchronized (this) {
                    reply = endpoint.answer(form);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && (body = file(path.substring("/files/".length()))) != null) {
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
            } else {
                status = 404;
                body = ("no such page: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            }
        } catch (Exception e) {
            log(path + " failed: " + e);
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
