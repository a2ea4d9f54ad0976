package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's API server, which is not to be had here. It takes the form POSTs of
 * ApiService, records them, and answers {"code":0,"msg":"ok","data":{...}} with the fields it
 * received, or a non-zero code with a message when a field that the endpoint needs is empty.
 * Run it on its own: java stubs/server/ApiServer.java [port]
 */
public class ApiServer {
    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("deviceInit", new String[]{"package_name", "sign"});
        REQUIRED.put("verifyPurchase", new String[]{"flow_order_id", "token", "product_id", "sign"});
        REQUIRED.put("logout", new String[]{"login_token", "sign"});
        REQUIRED.put("payState", new String[]{"login_token", "sign"});
        REQUIRED.put("loginHistory", new String[]{"login_token", "sign"});
        REQUIRED.put("googleRegister", new String[]{"token", "product_id", "sign"});
        REQUIRED.put("googlePointReward", new String[]{"token", "product_id", "sign"});
        REQUIRED.put("bindCode", new String[]{"code", "login_token", "sign"});
        REQUIRED.put("findPassword", new String[]{"email", "sign"});
        REQUIRED.put("bindEmail", new String[]{"email", "code", "password", "sign"});
        REQUIRED.put("bindPhone", new String[]{"phone", "code", "sign"});
        REQUIRED.put("sendCode", new String[]{"phone", "sign"});
        REQUIRED.put("uploadFirebaseToken", new String[]{"uuid", "firebase_token", "login_token", "sign"});
    }

    /** One recorded POST: the endpoint and its form fields. */
    public static class Request {
        public final String endpoint;
        public final Map<String, String> fields;

        Request(String endpoint, Map<String, String> fields) {
            this.endpoint = endpoint;
            this.fields = fields;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given loopback port, 0 for a free one. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last request that reached the endpoint, or null. */
    public Map<String, String> last(String endpoint) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).endpoint.equals(endpoint)) return requests.get(i).fields;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String answer;
        String[] required = REQUIRED.get(endpoint);
        if (!"POST".equals(exchange.getRequestMethod()) || required == null) {
            answer = "{\"code\":404,\"msg\":\"unknown endpoint " + quote(endpoint) + "\",\"data\":null}";
        } else {
            requests.add(new Request(endpoint, fields));
            answer = null;
            for (String field : required) {
                String value = fields.get(field);
                if (value == null || value.isEmpty()) {
                    answer = "{\"code\":1001,\"msg\":\"" + field + " is empty\",\"data\":null}";
                    break;
                }
            }
            if (answer == null) {
                StringBuilder data = new StringBuilder();
                for (Map.Entry<String, String> e : fields.entrySet()) {
                    data.append(data.length() == 0 ? "" : ",").append('"').append(quote(e.getKey())).append("\":\"").append(quote(e.getValue())).append('"');
                }
                answer = "{\"code\":0,\"msg\":\"ok\",\"data\":{" + data + "}}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server stand-in listening on " + server.url());
    }
}
