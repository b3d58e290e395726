/*
 * Stand-in for the push platform at the user's push URL, which can't be had here. It keeps in memory
 * what it is sent and answers from that, on loopback:
 *   POST /v2/device/save          saves the device under its token
 *   POST /device/subscribe/save   subscribes (type 0) or unsubscribes (type 1) a saved token to a topic
 *   POST /event                   keeps a receive or click event of the push client
 * Every answer is JSON with "code": 0 when done, non-zero when refused.
 * main takes the port (8080 when none is given); the README has the command.
 */
package pushplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushPlatformServer {

    public static final int CODE_OK = 0;
    public static final int CODE_MISSING_FIELD = 1;
    public static final int CODE_UNKNOWN_TOKEN = 2;
    public static final int CODE_BAD_TYPE = 3;
    public static final int CODE_BAD_REQUEST = 4;

    private final HttpServer server;
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Map<String, Set<String>> topics = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();

    /** Starts the server on loopback; port 0 takes a free one. */
    public static PushPlatformServer start(int port) throws IOException {
        return new PushPlatformServer(port);
    }

    private PushPlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/device/save", new Handler() {
            @Override
            int answer(JSONObject body) {
                String token = body.optString("token");
                if (token.isEmpty() || body.optString("appId").isEmpty() || body.optString("openId").isEmpty()) {
                    return CODE_MISSING_FIELD;
                }
                devices.put(token, body);
                return CODE_OK;
            }
        });
        server.createContext("/device/subscribe/save", new Handler() {
            @Override
            int answer(JSONObject body) {
                String token = body.optString("token");
                String topic = body.optString("topic");
                int type = body.optInt("type", -1);
                if (!devices.containsKey(token)) {
                    return CODE_UNKNOWN_TOKEN;
                }
                if (topic.isEmpty()) {
                    return CODE_MISSING_FIELD;
                }
                if (type == 0) {
                    topics.computeIfAbsent(topic, t -> new HashSet<>()).add(token);
                } else if (type == 1) {
                    topics.getOrDefault(topic, new HashSet<>()).remove(token);
                } else {
                    return CODE_BAD_TYPE;
                }
                return CODE_OK;
            }
        });
        server.createContext("/event", new Handler() {
            @Override
            int answer(JSONObject body) {
                events.add(body);
                return CODE_OK;
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject device(String token) {
        return devices.get(token);
    }

    public synchronized Set<String> subscribers(String topic) {
        return new HashSet<>(topics.getOrDefault(topic, new HashSet<>()));
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Reads a POSTed JSON body and answers {"code": n} with n from answer(), under the server's lock. */
    private abstract class Handler implements HttpHandler {

        abstract int answer(JSONObject body);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            int code;
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (PushPlatformServer.this) {
                    code = "POST".equals(exchange.getRequestMethod()) ? answer(new JSONObject(body)) : CODE_BAD_REQUEST;
                }
            } catch (Exception e) {
                code = CODE_BAD_REQUEST;
            }
            byte[] reply = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        PushPlatformServer platform = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("push platform stand-in at " + platform.url());
    }
}
