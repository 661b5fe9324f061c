/*
 * Stands in for the camera vendor's upgrade server and push server, on 127.0.0.1:8080 (the hosts
 * file stubs/hosts points the app's server names here). The push side keeps, per app push id
 * (appTokenId), the cameras registered for alarms and their names, and answers 200 with that
 * id's cameras as a JSON object {uid: name}; a request it can't honour (a parameter missing, a
 * camera not registered for that id) gets 400 or 404, which the app's HTTP helpers take as a
 * failure. The upgrade side answers getUpgrade from the settings file vendor-server.json (a
 * class-path resource: systemName "Android" or "HardWare", then softwareName) and serves the
 * package its upgradeUrl names, bytes made when the server starts.
 */
package vendorserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public final class VendorServer {
    private static final int PORT = 8080;
    private static final int PACKAGE_SIZE = 64 * 1024;

    private static HttpServer server;
    private static JSONObject settings;
    /** Download path ("<systemName>/<softwareName>-<versionNo>.<ext>") to its bytes. */
    private static final Map<String, byte[]> packages = new HashMap<>();
    /** appTokenId to its registered cameras, uid to name. */
    private static final Map<String, Map<String, String>> registrations = new HashMap<>();

    private VendorServer() {
    }

    /**
     * Starts listening unless it already does. If the port is taken by this server loaded by
     * another class loader of the same JVM (another Robolectric sandbox), that one answers.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        loadSettings();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            System.err.println("VendorServer: port " + PORT + " already taken, leaving it to its owner");
            return;
        }
        server.createContext("/", VendorServer::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
    }

    private static void loadSettings() throws IOException {
        try (InputStream in = VendorServer.class.getResourceAsStream("/vendor-server.json")) {
            if (in == null) {
                throw new IOException("class-path resource /vendor-server.json missing");
            }
            settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> systems = settings.keys(); systems.hasNext(); ) {
                String system = systems.next();
                JSONObject products = settings.getJSONObject(system);
                for (Iterator<String> names = products.keys(); names.hasNext(); ) {
                    String name = names.next();
                    String path = packagePath(system, name, products.getJSONObject(name).getString("versionNo"));
                    byte[] bytes = new byte[PACKAGE_SIZE];
                    new Random(path.hashCode()).nextBytes(bytes);
                    byte[] head = (path + "\n").getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(head, 0, bytes, 0, head.length);
                    packages.put(path, bytes);
                }
            }
        } catch (JSONException e) {
            throw new IOException("vendor-server.json: " + e.getMessage(), e);
        }
    }

    private static String packagePath(String system, String name, String versionNo) {
        return system + "/" + name + "-" + versionNo + ("Android".equals(system) ? ".apk" : ".bin");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            int download = path.indexOf("/upgrade/download/");
            if (download >= 0) {
                byte[] bytes = packages.get(path.substring(download + "/upgrade/download/".length()));
                send(exchange, bytes == null ? 404 : 200, bytes == null ? "no such package".getBytes(StandardCharsets.UTF_8) : bytes);
            } else if (path.endsWith("/upgrade/getUpgrade")) {
                upgrade(exchange, path, params);
            } else {
                push(exchange, path.substring(path.lastIndexOf('/') + 1), params);
            }
        } catch (JSONException e) {
            answer(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void upgrade(HttpExchange exchange, String path, Map<String, String> params) throws IOException, JSONException {
        String system = params.getOrDefault("systemName", "");
        String name = params.getOrDefault("softwareName", "");
        JSONObject products = settings.optJSONObject(system);
        JSONObject product = products == null ? null : products.optJSONObject(name);
        if (product == null) {
            answer(exchange, 404, "no " + system + " software named " + name);
            return;
        }
        String versionNo = product.getString("versionNo");
        JSONObject texts = product.getJSONObject("represent");
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host")
                + path.substring(0, path.length() - "/getUpgrade".length()) + "/download/" + packagePath(system, name, versionNo);
        JSONObject version = new JSONObject()
                .put("versionNo", versionNo)
                .put("represent", texts.optString(params.getOrDefault("language", ""), texts.optString("en")))
                .put("upgradeUrl", url);
        answer(exchange, 200, new JSONObject().put("versionNo", versionNo).put("version", version).toString());
    }

    private static void push(HttpExchange exchange, String endpoint, Map<String, String> params) throws IOException {
        String token = params.getOrDefault("appTokenId", "");
        String uid = params.getOrDefault("ipcDeviceId", "");
        String name = params.get("ipcName");
        synchronized (registrations) {
            Map<String, String> cameras = registrations.get(token);
            switch (endpoint) {
                case "addIpc":
                    if (token.isEmpty() || uid.isEmpty()) {
                        answer(exchange, 400, "appTokenId and ipcDeviceId required");
                        return;
                    }
                    cameras = registrations.computeIfAbsent(token, t -> new TreeMap<>());
                    cameras.put(uid, name == null ? "" : name);
                    break;
                case "delIpc":
                case "changeIpcName":
                    if (token.isEmpty() || uid.isEmpty() || "changeIpcName".equals(endpoint) && (name == null || name.isEmpty())) {
                        answer(exchange, 400, "appTokenId, ipcDeviceId and ipcName required");
                        return;
                    }
                    if (cameras == null || !cameras.containsKey(uid)) {
                        answer(exchange, 404, "camera " + uid + " not registered for " + token);
                        return;
                    }
                    if ("delIpc".equals(endpoint)) {
                        cameras.remove(uid);
                    } else {
                        cameras.put(uid, name);
                    }
                    break;
                case "cleanIpc":
                    if (token.isEmpty()) {
                        answer(exchange, 400, "appTokenId required");
                        return;
                    }
                    if (cameras == null) {
                        cameras = new TreeMap<>();
                    }
                    cameras.keySet().retainAll(Arrays.asList(params.getOrDefault("ipcDeviceIdList", "").split(",")));
                    break;
                case "cleanByappMac":
                    answer(exchange, 404, "no app registered by MAC " + params.getOrDefault("appMac", ""));
                    return;
                default:
                    answer(exchange, 404, "no endpoint " + endpoint);
                    return;
            }
            answer(exchange, 200, new JSONObject(cameras).toString());
        }
    }

    /** The query's parameters, then those of a form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
