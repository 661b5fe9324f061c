/*
 * Stands in for the two ways a simulated camera fresh from the box (SimulatedCamera, no "wifi")
 * is given the home Wi-Fi: the set-up page it serves on its own access point, and the Wi-Fi QR
 * code it reads from the phone's screen.
 *
 * The page: the app calls http://192.168.0.239:81/cgi-bin/set_param.cgi?user=admin&pwd=admin&
 * wifi_ssid=..&wifi_key=..&wifi_auth=.. on the access point. Here nothing reaches that address:
 * the JVM's HTTP proxy (http.proxyHost/http.proxyPort, set by the build) is this server on
 * 127.0.0.1, which answers for the camera whose access point the phone is on (SimulatedCamera
 * .phoneJoined; if never said, the first camera fresh from the box), stores the Wi-Fi in its state
 * (it then joins the LAN) and answers 200 "ok"; a wrong login gets 401, no access point 502. One
 * server per JVM, answering from the Robolectric sandbox that called start() last.
 */
package com.tutk.IOTC;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class CameraSetup {
    private static final String PAGE = "http://192.168.0.239:81/cgi-bin/set_param.cgi";

    /** A system property holding, as a JDK type all Robolectric sandboxes share, the running page's answer. */
    private static final String ANSWER = "simcam.setupPage";

    private CameraSetup() {
    }

    /**
     * Listens on the HTTP proxy's port unless this JVM already does. The page answers from the
     * simulated cameras of the class loader (Robolectric sandbox) that called start() last.
     */
    @SuppressWarnings("unchecked")
    public static void start() throws IOException {
        Function<URI, String[]> answer = CameraSetup::answer;
        if (System.getProperties().put(ANSWER, answer) != null) return;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("http.proxyPort", 8081)), 0);
        } catch (BindException e) {
            System.err.println("CameraSetup: proxy port already taken, leaving it to its owner");
            return;
        }
        server.createContext("/", exchange -> {
            String[] reply = ((Function<URI, String[]>) System.getProperties().get(ANSWER)).apply(exchange.getRequestURI());
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static String[] answer(URI uri) {
        if (!PAGE.equals(uri.getScheme() + "://" + uri.getAuthority() + uri.getPath())) {
            return new String[] {"404", "no such page: " + uri};
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        if (!"admin".equals(q.get("user")) || !"admin".equals(q.get("pwd"))) return new String[] {"401", "login"};
        SimulatedCamera camera = SimulatedCamera.accessPointJoined(true);
        if (camera == null || q.get("wifi_ssid") == null) return new String[] {"502", "no camera access point"};
        try {
            camera.joinWifi(q.get("wifi_ssid"), q.getOrDefault("wifi_key", ""));
        } catch (JSONException e) {
            return new String[] {"500", String.valueOf(e)};
        }
        return new String[] {"200", "ok"};
    }

    /**
     * The camera of that UID reads the Wi-Fi QR code text {"ssid", "key", "ipaddr", "port"}: it
     * joins the network and announces itself to ipaddr:port by the UDP datagram {"uid": its UID},
     * repeated ten times 300 ms apart, from a thread of its own.
     */
    public static void scanQrCode(String uid, String text) throws IOException, JSONException {
        JSONObject code = new JSONObject(text);
        SimulatedCamera.find(uid).joinWifi(code.getString("ssid"), code.optString("key"));
        byte[] hello = new JSONObject().put("uid", uid).toString().getBytes(StandardCharsets.UTF_8);
        DatagramPacket packet = new DatagramPacket(hello, hello.length, InetAddress.getByName(code.getString("ipaddr")), code.getInt("port"));
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                for (int i = 0; i < 10; i++) {
                    socket.send(packet);
                    Thread.sleep(300);
                }
            } catch (IOException | InterruptedException e) {
                System.err.println("CameraSetup: announcement stopped: " + e);
            }
        }, "camera " + uid + " announces itself").start();
    }
}
