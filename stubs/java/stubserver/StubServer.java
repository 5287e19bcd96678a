package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the theme catalogue server and the "more apps" server (JDK only, loopback).
 * POST /themes {cache, password} answers {success, url, list, cache} built from the folders of
 * stubs/catalogue (list maps each category to its thumbnail names, by title); a wrong password answers
 * success 0. POST /ads answers {url, list} with the apps of stubs/moreapps/apps.json. GET
 * /files/... serves the files of stubs/ with their Content-Length. Settings: system properties
 * "stub.port" (8089; 0 takes a free port), "stub.root" (stubs) and "remoteconfig.PassWord".
 */
public class StubServer {

    public static final int CACHE_VERSION = 1;

    private final HttpServer server;
    private final File root;
    private final String password;

    public StubServer(int port, File root, String password) throws IOException {
        this.root = root;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/themes", this::themes);
        server.createContext("/ads", this::ads);
        server.createContext("/files/", this::file);
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer(Integer.getInteger("stub.port", 8089),
                new File(System.getProperty("stub.root", "stubs")),
                System.getProperty("remoteconfig.PassWord", "colorcall"));
        stub.server.start();
        System.setProperty("stub.port", String.valueOf(stub.port()));
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void themes(HttpExchange exchange) throws IOException {
        Matcher given = Pattern.compile("\"password\"\\s*:\\s*\"([^\"]*)\"").matcher(body(exchange));
        if (!given.find() || !given.group(1).equals(password)) {
            send(exchange, 200, "{\"success\":0}".getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        StringBuilder list = new StringBuilder();
        for (File category : sorted(new File(root, "catalogue").listFiles(File::isDirectory))) {
            list.append(list.length() == 0 ? "" : ",").append(quote(category.getName())).append(":[");
            File[] thumbs = sorted(new File(category, "thum").listFiles());
            // Listed by title (the text after the last "_"), as a server might; the app sorts them.
            Arrays.sort(thumbs, Comparator.comparing((File thumb) -> thumb.getName().substring(thumb.getName().lastIndexOf('_') + 1)));
            for (int i = 0; i < thumbs.length; i++) {
                list.append(i == 0 ? "" : ",").append(quote(thumbs[i].getName()));
            }
            list.append("]");
        }
        String json = "{\"success\":1,\"url\":" + quote(baseUrl() + "files/catalogue") + ",\"list\":{"
                + list + "},\"cache\":" + CACHE_VERSION + "}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void ads(HttpExchange exchange) throws IOException {
        body(exchange);
        String apps = new String(Files.readAllBytes(new File(root, "moreapps/apps.json").toPath()),
                StandardCharsets.UTF_8).trim();
        String json = "{\"url\":" + quote(baseUrl() + "files/moreapps/") + ",\"list\":" + apps + "}";
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void file(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()),
                "UTF-8");
        File file = new File(root, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, new byte[0], "text/plain");
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()),
                path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static File[] sorted(File[] files) {
        File[] result = files == null ? new File[0] : files;
        Arrays.sort(result);
        return result;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stub server on " + start().baseUrl());
    }
}
