// Stands in for the app's backend server, which can't be had here: a small working replacement on the JDK's
// HTTP server. It serves the v2 JSON API (/api/index.php/v2/), the legacy v1 calls (/api/index.php/v1/) and
// the card-capture page, keeps its state in memory and seeds it from backend.json.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {

    static final ObjectMapper JSON = new ObjectMapper();
    static final String V2 = "/api/index.php/v2/";
    static final String V1 = "/api/index.php/v1/";
    static final String SDK = "/mapi/";
    /** How long a token lasts, in seconds. */
    static final long TOKEN_SECONDS = Long.getLong("backend.token.seconds", 3600);
    /** The claims that a customer's token carries; the rest of a customer's record stays on the server. */
    static final String[] CLAIMS = {"entity_id", "email", "firstname", "lastname", "phonenumber", "cedula", "dob",
            "availability_stores", "news_bulletin", "identification_type", "gender", "customer_points", "points",
            "available_offers_per_imei", "available_offers_per_customer", "default_payment_method",
            "has_promotions_locked", "is_adult", "has_verified_phone", "blocked_payment_methods", "walkthrough_saw"};

    /** The server's whole state: backend.json as loaded, then changed by the calls (the tests read it too). */
    public final ObjectNode data;
    private final HttpServer http;
    private final byte[] key = new byte[32];
    private final List<Route> routes = new ArrayList<>();
    private long lastId = 1000;

    private Backend(int port) throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend.json")) {
            data = (ObjectNode) JSON.readTree(in);
        }
        new SecureRandom().nextBytes(key);
        new Accounts(this);
        new Catalog(this);
        new Orders(this);
        new Benefits(this);
        new Legacy(this);
        new Sdk(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    /** The address the app's colmapp.server setting takes. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /** A server path ("/web/...") as a full address; other addresses stay as they are. */
    String absolute(String address) {
        return address.startsWith("/") ? url() + address : address;
    }

    /** The card-capture page of one customer; the key in it stands for the customer, as the page has no token. */
    String cardCaptureUrl(ObjectNode customer) {
        String id = customer.path("entity_id").asText();
        return url() + "/web/card/capture?customer=" + id + "&key=" + cardCaptureKey(id);
    }

    String cardCaptureKey(String customerId) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac("card:" + customerId));
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at " + backend.url() + " (run the app with -Dcolmapp.server=" + backend.url() + ")");
    }

    // ---- routes

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer other than 200: its status goes in both the HTTP status and the envelope's code. */
    static final class Failure extends RuntimeException {
        final int status;
        final Object data;

        Failure(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }

        Failure(int status, String message) {
            this(status, message, null);
        }
    }

    /** A successful answer with a message, or one sent as it is, without the envelope. */
    static final class Answer {
        final String message;
        final Object data;
        final String contentType;
        final boolean bare;

        private Answer(String message, Object data, String contentType, boolean bare) {
            this.message = message;
            this.data = data;
            this.contentType = contentType;
            this.bare = bare;
        }

        static Answer message(String message, Object data) {
            return new Answer(message, data, null, false);
        }

        static Answer bare(Object body) {
            return new Answer(null, body, "application/json; charset=UTF-8", true);
        }

        static Answer html(String page) {
            return new Answer(null, page, "text/html; charset=UTF-8", true);
        }
    }

    private static final class Route {
        final String method;
        final String prefix;
        final String[] segments;
        final Handler handler;

        Route(String method, String prefix, String pattern, Handler handler) {
            this.method = method;
            this.prefix = prefix;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, String prefix, String[] path) {
            if (!this.method.equals(method) || !this.prefix.equals(prefix) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** Serves a v2 call: "GET init/{event}"; literal routes registered first win. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, V2, pattern, handler));
    }

    /** Serves a legacy v1 call, answered in its own envelope. */
    void onLegacy(String method, String pattern, Handler handler) {
        routes.add(new Route(method, V1, pattern, handler));
    }

    /** Serves a page or form outside the API, under /web/. */
    void onWeb(String method, String pattern, Handler handler) {
        routes.add(new Route(method, "/web/", pattern, handler));
    }

    /** Serves a post of the beacon SDK's own server: "<file>.php" under /mapi/, answered without the envelope. */
    void onSdk(String file, Handler handler) {
        routes.add(new Route("POST", SDK, file, handler));
    }

    /** One request, as the handlers see it. */
    final class Call {
        final String method;
        final Map<String, String> params;
        final Map<String, String> query;
        final JsonNode body;
        final String token;

        Call(String method, Map<String, String> params, Map<String, String> query, JsonNode body, String token) {
            this.method = method;
            this.params = params;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        String param(String name) {
            return params.get(name);
        }

        /** The request's fields: the body itself, or what it wraps under "data". */
        JsonNode request() {
            return body.has("data") && body.get("data").isObject() ? body.get("data") : body;
        }

        /** The signed-in customer's record; a missing, forged, expired or guest token is refused. */
        ObjectNode customer() {
            JsonNode claims = claims();
            ObjectNode customer = customerById(claims.path("data").path("entity_id").asText(""));
            if (customer == null) {
                throw new Failure(401, "Sesión no válida", tokenInvalid());
            }
            return customer;
        }

        /** The token's claims, for a guest or a customer. */
        JsonNode claims() {
            JsonNode claims = verify(token);
            if (claims == null) {
                throw new Failure(401, "Sesión no válida", tokenInvalid());
            }
            return claims;
        }
    }

    private static ObjectNode tokenInvalid() {
        ObjectNode data = JSON.createObjectNode();
        data.put("valid_token", false);
        return data;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        synchronized (this) {
            try {
                serve(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "application/json; charset=UTF-8",
                        envelope(500, String.valueOf(e.getMessage()), null));
            }
        }
    }

    private void serve(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        String prefix = path.startsWith(V2) ? V2 : path.startsWith(V1) ? V1 : path.startsWith(SDK) ? SDK
                : path.startsWith("/web/") ? "/web/" : null;
        String method = exchange.getRequestMethod();
        byte[] raw = read(exchange.getRequestBody());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonNode body;
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            body = JSON.valueToTree(form(new String(raw, StandardCharsets.UTF_8)));
        } else {
            body = raw.length == 0 ? JSON.createObjectNode() : JSON.readTree(raw);
        }
        String token = exchange.getRequestHeaders().getFirst("Authenticate");
        if (prefix != null) {
            String[] segments = path.substring(prefix.length()).replaceAll("/+$", "").split("/");
            for (int i = 0; i < segments.length; i++) {
                segments[i] = URLDecoder.decode(segments[i], "UTF-8");
            }
            for (Route route : routes) {
                Map<String, String> params = route.match(method, prefix, segments);
                if (params != null) {
                    answer(exchange, prefix, route.handler, new Call(method, params, query, body, token));
                    return;
                }
            }
        }
        send(exchange, 404, "application/json; charset=UTF-8", envelope(404, "No existe: " + method + " " + path, null));
    }

    private void answer(HttpExchange exchange, String prefix, Handler handler, Call call) throws Exception {
        int status = 200;
        String message = "";
        Object data;
        try {
            data = handler.handle(call);
        } catch (Failure failure) {
            status = failure.status;
            message = failure.getMessage();
            data = failure.data;
        }
        if (data instanceof Answer) {
            Answer answer = (Answer) data;
            if (answer.bare) {
                send(exchange, status, answer.contentType, answer.data instanceof String
                        ? ((String) answer.data).getBytes(StandardCharsets.UTF_8) : JSON.writeValueAsBytes(answer.data));
                return;
            }
            message = answer.message;
            data = answer.data;
        }
        if (prefix.equals(V1)) {
            ObjectNode body = JSON.createObjectNode();
            body.put("code_response", status == 200 ? "sucess-01" : "error-" + status);
            body.put("message", message);
            body.set("data", JSON.valueToTree(data));
            send(exchange, status, "application/json; charset=UTF-8", JSON.writeValueAsBytes(body));
        } else {
            send(exchange, status, "application/json; charset=UTF-8", envelope(status, message, data));
        }
    }

    private static byte[] envelope(int code, String message, Object data) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        body.put("code", code);
        body.put("message", message);
        body.set("data", JSON.valueToTree(data));
        return JSON.writeValueAsBytes(body);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int at = pair.indexOf('=');
                fields.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                        at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return fields;
    }

    // ---- state

    /** A new id, unique in this server's life. */
    long nextId() {
        return ++lastId;
    }

    /** The seeded or added list under a top-level key of the state. */
    ArrayNode list(String name) {
        return data.withArray(name);
    }

    /** The first element of a list whose field has the given value as text. */
    ObjectNode find(String list, String field, String value) {
        for (JsonNode item : list(list)) {
            if (item.path(field).asText().equals(value)) {
                return (ObjectNode) item;
            }
        }
        return null;
    }

    ObjectNode customerById(String entityId) {
        return entityId.isEmpty() ? null : find("customers", "entity_id", entityId);
    }

    /** The keys of the seeded records that stay on the server: stock, prices per store, coverage, events. */
    static final List<String> INTERNAL = java.util.Arrays.asList("prices", "stock", "events", "coverage_km",
            "beer_holiday", "store_id", "password", "social", "min_order_total");

    /** A record as the app gets it: a copy without the server's own keys. */
    static ObjectNode view(JsonNode record) {
        ObjectNode copy = record.deepCopy();
        copy.remove(INTERNAL);
        return copy;
    }

    /** A store as the app gets it, with its distance in km from the given point when one is given. */
    ObjectNode storeView(JsonNode store, Double latitude, Double longitude) {
        ObjectNode copy = view(store);
        if (latitude != null && longitude != null) {
            copy.put("distance", Math.round(distanceKm(store, latitude, longitude) * 100) / 100.0);
        }
        return copy;
    }

    /** A product as a store sells it: that store's price and stock, or null when the store doesn't have it. */
    ObjectNode productIn(JsonNode store, JsonNode product) {
        String id = product.path("entity_id").asText();
        if (!store.path("prices").has(id)) {
            return null;
        }
        ObjectNode copy = view(product);
        copy.put("price", store.path("prices").path(id).asDouble());
        copy.put("product_limit", store.path("stock").path(id).asInt());
        // A product is in the category above each of its sub-categories too, as a whole category lists them all.
        ArrayNode categories = copy.withArray("category");
        for (JsonNode category : list("categories")) {
            for (JsonNode sub : category.path("sub_categories")) {
                if (Catalog.has(product.path("category"), sub.path("id").asText()) && !Catalog.has(categories, category.path("id").asText())) {
                    categories.add(category.path("id").asInt());
                }
            }
        }
        return copy;
    }

    /** The stores whose coverage reaches the point, nearest first. */
    List<ObjectNode> storesNear(double latitude, double longitude) {
        List<ObjectNode> near = new ArrayList<>();
        for (JsonNode store : list("stores")) {
            if (distanceKm(store, latitude, longitude) <= store.path("coverage_km").asDouble()) {
                near.add((ObjectNode) store);
            }
        }
        near.sort(java.util.Comparator.comparingDouble(store -> distanceKm(store, latitude, longitude)));
        return near;
    }

    /** Great-circle distance from a store to a point, in km. */
    static double distanceKm(JsonNode store, double latitude, double longitude) {
        double lat1 = Math.toRadians(store.path("latitude").asDouble());
        double lat2 = Math.toRadians(latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(longitude - store.path("longtitude").asDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The customer's addresses. */
    List<ObjectNode> addresses(JsonNode customer) {
        List<ObjectNode> addresses = new ArrayList<>();
        for (JsonNode address : list("addresses")) {
            if (address.path("customer_id").asText().equals(customer.path("entity_id").asText())) {
                addresses.add((ObjectNode) address);
            }
        }
        return addresses;
    }

    /** The address marked default, else the first one; null when the customer has none. */
    ObjectNode defaultAddress(JsonNode customer) {
        List<ObjectNode> addresses = addresses(customer);
        for (ObjectNode address : addresses) {
            if (isDefault(address)) {
                return address;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** The app sends the flag as 1/0; the seed has true/false. */
    static boolean isDefault(JsonNode address) {
        return address.path("default").asBoolean() || "1".equals(address.path("default").asText());
    }

    /** A time as the app's dates read: "yyyy-MM-dd HH:mm:ss". */
    static String timestamp(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    static String timestamp() {
        return timestamp(System.currentTimeMillis());
    }

    /** A small page of the server's own, in Spanish like the app. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title + "</title></head>"
                + "<body style=\"font-family:sans-serif;margin:16px\"><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** Puts a notification in a customer's inbox; type as the app reads it (1 order, 2 general, 3 coupon ...). */
    void notify(String customerId, String type, String orderId, String message) {
        ObjectNode notification = list("notifications").addObject();
        notification.put("id", String.valueOf(nextId()));
        notification.put("customer_id", customerId);
        notification.put("type", type);
        notification.put("order_id", orderId);
        notification.put("message", message);
        notification.put("date", timestamp());
        notification.put("topic", "");
    }

    /** A request field under its snake_case or camelCase name, or "" when neither is given. */
    static String text(JsonNode request, String... names) {
        for (String name : names) {
            JsonNode value = request.get(name);
            if (value != null && !value.isNull()) {
                return value.asText();
            }
        }
        return "";
    }

    // ---- tokens: HS256-signed JWTs

    /** A customer's token, with the claims the app reads from it. */
    String customerToken(ObjectNode customer) {
        ObjectNode claims = JSON.createObjectNode();
        for (String name : CLAIMS) {
            if (customer.has(name)) {
                claims.set(name, customer.get(name));
            }
        }
        claims.put("address_count", addresses(customer).size());
        ObjectNode payload = JSON.createObjectNode();
        payload.set("data", claims);
        return sign(payload);
    }

    /** A guest's token: no customer behind it. */
    String guestToken() {
        ObjectNode payload = JSON.createObjectNode();
        payload.put("isGuest", true);
        payload.putObject("data").put("entity_id", "");
        return sign(payload);
    }

    private String sign(ObjectNode payload) {
        long now = System.currentTimeMillis() / 1000;
        payload.put("iat", now);
        payload.put("exp", now + TOKEN_SECONDS);
        try {
            Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
            String head = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + base64.encodeToString(JSON.writeValueAsBytes(payload));
            return head + "." + base64.encodeToString(mac(head));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The claims of a token this server signed and that has not expired, or null. */
    JsonNode verify(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        try {
            if (parts.length != 3 || !java.security.MessageDigest.isEqual(mac(parts[0] + "." + parts[1]),
                    Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JsonNode claims = JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return claims.path("exp").asLong() > System.currentTimeMillis() / 1000 ? claims : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
