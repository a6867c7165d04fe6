// Stand-in for the app's backend, which can't be had here: one small program on the JDK's HTTP
// server. It answers the app's form posts to api/v2/... with BaseModel JSON {status, message, data},
// working on in-memory state seeded from data.json beside this file, and serves the images that the
// data names as small solid-colour PNG placeholders. Runs and tests point the app at it through the
// app's own MANUAL server mode (prefs app_mode / app_manual_code), never by an edit of a URL.
//
// It also stands in for the fixed hosts that the code names, which runs route here by host
// resolution: the Google Places web service (GET maps/api/place/autocomplete|details/json, Google's
// JSON shapes), the image upload hosts (an S3-style multipart form post to "/"), S3 itself (the AWS
// SDK's PUT of an object), the payment gateway pages that checkout opens and the marketplace's own
// site at the config's domain (terms, privacy, and the merchant subscription page: a billing
// stand-in, its purchase always answers unpaid). Uploaded files are kept
// in memory and served back under their key and under images/. startHttps() adds a TLS listener for
// runs that reach the https hosts. The support chat's host (chat.sydedex.example) posts JSON to
// api/users|conversation|broadcast/... and reads {statusCode, message, data}; its files are under files/.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** A failed request: answered with this status (HTTP and body) and message. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An answer that is not BaseModel JSON: a file, a page, a redirect, S3's or Google's answer. */
    static class Raw {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Raw text(int code, String type, String body) {
            return new Raw(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Raw redirect(String location) {
            Raw raw = new Raw(302, "text/html; charset=utf-8", new byte[0]);
            raw.headers.put("Location", location);
            return raw;
        }
    }

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DAY_NAMED = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final JsonObject state;
    private final HttpServer http;
    private HttpsServer https;
    private final Map<String, Function<Map<String, String>, JsonElement>> routes = new HashMap<>();
    /** Uploaded files by key (path without the leading slash), with their content types. */
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    /** The message of the answer being built; an endpoint may set it. */
    private String message;
    /** Every request path with its parameters, in order: tests read what the app sent (while requests still come in). */
    public final List<Map.Entry<String, Map<String, String>>> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    public StubServer(Path dataFile, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // image addresses in the data are written as {server}images/<name>.png
        state = JsonParser.parseString(Files.readString(dataFile).replace("{server}", url())).getAsJsonObject();
        http.createContext("/", this::handle);

        // account
        routes.put("api/v2/check_email", this::checkEmail);
        routes.put("api/v2/customer_login", this::customerLogin);
        routes.put("api/v2/customer_signup", this::customerSignup); // the app names it with a trailing space, which OkHttp trims
        routes.put("api/v2/login_via_person_id", this::loginViaPersonId);
        routes.put("api/v2/customer_forgot_password", this::forgotPassword);
        routes.put("api/v2/fb_login", this::fbLogin);
        routes.put("api/v2/google_login", this::googleLogin);
        routes.put("api/v2/check_policies", this::checkPolicies);
        routes.put("api/v2/customer_logout", this::logout);
        routes.put("api/v2/customer_update_profile", this::updateProfile);
        routes.put("api/v2/customer_change_password", this::changePassword);
        routes.put("api/v2/get_person_token", this::personToken);
        // browse
        routes.put("api/v2/get_app_config", this::appConfig);
        routes.put("api/v2/landing_page", this::landingPage);
        routes.put("api/v2/get_listing", this::listings);
        routes.put("api/v2/get_active_filters", this::activeFilters);
        // listing
        routes.put("api/v2/get_listing_details", this::listingDetails);
        routes.put("api/v2/update_favorite_listings", this::updateFavourite);
        routes.put("api/v2/get_favorite_listings", this::favourites);
        routes.put("api/v2/add_comment", this::addComment);
        routes.put("api/v2/get_all_comments", this::allComments);
        routes.put("api/v2/delete_comment", this::deleteComment);
        // selling
        routes.put("api/v2/get_community_categories", this::communityCategories);
        routes.put("api/v2/get_category_listings", this::categoryListings);
        routes.put("api/v2/listing_image_config", this::listingImageConfig);
        routes.put("api/v2/post_listing", this::postListing);
        routes.put("api/v2/update_listing", this::updateListing);
        routes.put("api/v2/close_listing", this::closeListing);
        routes.put("api/v2/delete_listing", this::deleteListing);
        routes.put("api/v2/my_listings", this::myListings);
        // booking and checkout
        routes.put("api/v2/get_calender_bookings", this::calendarBookings);
        routes.put("api/v2/get_datetime_price_app", this::dateTimePrice);
        routes.put("api/v2/get_auto_apply", this::autoApplyPromo);
        routes.put("api/v2/get_promos", this::promos);
        routes.put("api/v2/apply_promo", this::applyPromo);
        routes.put("api/v2/tookan_delivery_charge", this::tookanDeliveryCharge);
        routes.put("api/v2/checkout", this::checkout);
        routes.put("api/v2/cashon_order", this::cashOnOrder);
        routes.put("api/v2/generate_token", this::generateToken);
        routes.put("api/v2/razorpay_link", this::razorpayLink);
        routes.put("en/app_pages/create_escrow_transactions", this::escrowTransaction);
        routes.put("api/v2/razorpay_payment", this::razorpayPayment);
        // orders
        routes.put("api/v2/orderDetails", this::orderDetails);
        routes.put("api/v2/accept_reject_payment", this::acceptRejectPayment);
        routes.put("api/v2/mark_as_complete_dispute", this::markAsCompleteDispute);
        routes.put("api/v2/feedback", this::feedback);
        routes.put("api/v2/seller_security_feedback", this::sellerSecurityFeedback);
        routes.put("api/v2/escrow_payment", this::escrowPayment);
        routes.put("api/v2/cancel_booking", this::cancelBooking);
        routes.put("api/v2/security_transactions", this::securityTransactions);
        // messaging
        routes.put("api/v2/inbox", this::inbox);
        routes.put("api/v2/messageTrail", this::messageTrail);
        routes.put("api/v2/sendMessage", this::sendMessage);
        routes.put("api/v2/mark_as_read", this::markAsRead);
        routes.put("api/v2/contact", this::contact);
        routes.put("api/v2/msg_detail", this::messageDetail);
        // settings
        routes.put("api/v2/community_locales", this::locales);
        routes.put("api/v2/get_content_pages", this::contentPages);
        // support chat (chat.sydedex.example)
        routes.put("api/users/putUserDetails", this::putUserDetails);
        routes.put("api/conversation/support", this::supportConversation);
        routes.put("api/conversation/getMessages", this::getMessages);
        routes.put("api/conversation/sendMessage", this::sendChatMessage);
        routes.put("api/conversation/changeChannelStatus", this::changeChannelStatus);
        routes.put("api/users/getUserDetails", this::getUserDetails);
        routes.put("api/broadcast/getBroadcastStatus", this::broadcastStatus);
        routes.put("api/broadcast/getBroadcastDetails", this::broadcastDetails);
    }

    public StubServer start() {
        http.start();
        return this;
    }

    /**
     * Also answers over TLS on port (443 for the fixed https hosts), with the key in a PKCS12 or
     * JKS key store; the run's trust store must hold its certificate.
     */
    public StubServer startHttps(int port, Path keyStore, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance(keyStore.toString().endsWith(".jks") ? "JKS" : "PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
    }

    /** The base URL that the app's MANUAL mode takes, e.g. http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public JsonObject state() {
        return state;
    }

    /** Arguments: [port] [data file] [https port, key store, key store password]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer server = new StubServer(data, port).start();
        if (args.length > 4) server.startHttps(Integer.parseInt(args[2]), Paths.get(args[3]), args[4]);
        System.out.println("stand-in server on " + server.url());
    }

    // ---- requests and answers

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                message = "Success";
                if (method.equals("PUT")) {
                    requests.add(Map.entry(path, Map.of()));
                    sendRaw(exchange, putObject(exchange, path, body));
                    return;
                }
                if (method.equals("POST") && contentType != null && contentType.startsWith("multipart/form-data")) {
                    sendRaw(exchange, formUpload(path, contentType, body));
                    return;
                }
                Map<String, String> params = contentType != null && contentType.startsWith("application/json")
                        ? jsonForm(exchange.getRequestURI().getRawQuery(), body) : form(exchange.getRequestURI().getRawQuery(), body);
                requests.add(Map.entry(path, params));
                if (method.equals("GET") || method.equals("HEAD")) {
                    Raw raw = get(path, params);
                    if (raw != null) {
                        sendRaw(exchange, raw);
                        return;
                    }
                }
                Function<Map<String, String>, JsonElement> route = routes.get(path);
                if (route == null) throw new ApiError(404, "No such endpoint: " + path);
                JsonElement data = route.apply(params);
                send(exchange, 200, answer(path, 200, message, data == null ? JsonNull.INSTANCE : data));
            }
        } catch (ApiError e) {
            send(exchange, e.status, answer(path, e.status, e.getMessage(), new JsonObject()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, answer(path, 500, String.valueOf(e), new JsonObject()));
        }
    }

    private JsonObject answer(int status, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("data", data);
        return body;
    }

    private Map<String, String> form(String query, byte[] bytes) {
        Map<String, String> params = new HashMap<>();
        String body = new String(bytes, StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        sendRaw(exchange, Raw.text(code, "application/json; charset=utf-8", gson.toJson(body)));
    }

    private void sendRaw(HttpExchange exchange, Raw raw) throws IOException {
        if (raw.type != null) exchange.getResponseHeaders().set("Content-Type", raw.type);
        raw.headers.forEach((name, value) -> exchange.getResponseHeaders().set(name, value));
        boolean empty = raw.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(raw.code, empty ? -1 : raw.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) out.write(raw.body);
        }
    }

    /** The GET paths that are not API calls; null when the path is an API route. */
    private Raw get(String path, Map<String, String> params) {
        if (path.equals("maps/api/place/autocomplete/json")) return placesAutocomplete(params);
        if (path.equals("maps/api/place/details/json")) return placeDetails(params);
        if (path.equals("en/app_pages/payment")) return paymentPage(params);
        if (path.equals("en/app_pages/escrow")) return escrowPage(params);
        if (path.startsWith("en/app_pages/")) return Raw.text(200, "text/html; charset=utf-8",
                "<html><body><p>" + path.substring("en/app_pages/".length()).replace('_', ' ') + "</p></body></html>");
        if (path.startsWith("en/pages/")) return contentPage(path.substring("en/pages/".length()));
        // the marketplace's own site (the config's domain): terms, privacy and the merchant subscription page
        if (path.startsWith("app_pages/")) return contentPage(path.substring("app_pages/".length()).replace("/", ""));
        if (path.matches("[0-9]+")) return subscriptionPage(path, params);
        if (path.startsWith("images/")) return image(path);
        if (path.startsWith("files/")) return chatFile(path.substring("files/".length()));
        // Uploads are served to any request without a signature and whatever acl they were posted
        // with, unlike S3, which answers an anonymous GET of a private object with 403
        // AccessDenied.
        if (uploads.containsKey(path)) return new Raw(200, uploadTypes.get(path), uploads.get(path));
        // An empty path gets this region answer for GET as well as HEAD, with no body, unlike S3,
        // whose GET of a bucket's root lists its objects as ListBucketResult XML.
        if (path.isEmpty()) return bucketRegion();
        return null;
    }

    /** S3's HEAD of a bucket, which the AWS SDK sends before its first upload to learn the bucket's region. */
    private Raw bucketRegion() {
        Raw raw = new Raw(200, "application/xml", new byte[0]);
        // The region is a fixed us-east-1 in this stub, whatever the bucket, unlike S3, which
        // names the region the bucket was created in.
        raw.headers.put("x-amz-bucket-region", "us-east-1");
        return raw;
    }

    // ---- state helpers

    static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String str(JsonObject object, String key, String fallback) {
        String value = str(object, key);
        return value == null ? fallback : value;
    }

    static int integer(JsonObject object, String key, int fallback) {
        String value = str(object, key);
        return value == null || value.isEmpty() ? fallback : (int) Math.round(Double.parseDouble(value));
    }

    static double number(JsonObject object, String key, double fallback) {
        String value = str(object, key);
        return value == null || value.isEmpty() ? fallback : Double.parseDouble(value);
    }

    static boolean flag(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || value.isJsonNull()) return false;
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) return value.getAsBoolean();
        String text = value.getAsString();
        return text.equals("1") || text.equalsIgnoreCase("true");
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonArray()) {
            value = new JsonArray();
            object.add(key, value);
        }
        return value.getAsJsonArray();
    }

    /** A JSON object of the given keys and values (strings, numbers, booleans, JSON or null). */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        }
        return object;
    }

    static JsonElement json(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        return new JsonPrimitive(value.toString());
    }

    static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) throw new ApiError(400, key + " is required");
        return value.trim();
    }

    /** A whole-number parameter, or the fallback when it is absent. */
    private static int intParam(Map<String, String> params, String key, int fallback) {
        String value = params.getOrDefault(key, "").trim();
        if (value.isEmpty()) return fallback;
        try {
            return (int) Math.round(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number");
        }
    }

    static boolean truthy(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** A JSON text parameter (the app sends JSONObject/JSONArray text); null when absent. */
    private static JsonElement jsonParam(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) return null;
        try {
            return JsonParser.parseString(value);
        } catch (RuntimeException e) {
            throw new ApiError(400, key + " is not valid JSON");
        }
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A day given as yyyy-MM-dd (with an optional time after it) or dd MMM yyyy. */
    static LocalDate day(String text) {
        String value = text.trim();
        try {
            return LocalDate.parse(value.length() > 10 && value.charAt(4) == '-' ? value.substring(0, 10) : value, DAY);
        } catch (RuntimeException e) {
            try {
                return LocalDate.parse(value, DAY_NAMED);
            } catch (RuntimeException e2) {
                throw new ApiError(400, "Unreadable date: " + text);
            }
        }
    }

    /** The next id for the records of an array: one more than the largest. */
    int nextId(String arrayName, String idKey) {
        int max = 0;
        for (JsonElement element : array(state, arrayName)) {
            max = Math.max(max, integer(element.getAsJsonObject(), idKey, 0));
        }
        return max + 1;
    }

    JsonObject community(Map<String, String> params) {
        String id = params.getOrDefault("community_id", "");
        if (id.isEmpty()) id = state.get("default_community").getAsString();
        JsonObject community = state.getAsJsonObject("communities").getAsJsonObject(id);
        if (community == null) throw new ApiError(404, "Unknown community " + id);
        return community;
    }

    String communityId(Map<String, String> params) {
        community(params);
        String id = params.getOrDefault("community_id", "");
        return id.isEmpty() ? state.get("default_community").getAsString() : id;
    }

    JsonObject config(Map<String, String> params) {
        return community(params).getAsJsonObject("app_config");
    }

    JsonObject personBy(String key, String value) {
        if (value == null) return null;
        for (JsonElement person : array(state, "people")) {
            String field = str(person.getAsJsonObject(), key);
            if (field != null && field.equalsIgnoreCase(value)) return person.getAsJsonObject();
        }
        return null;
    }

    /** The person whose e-mail or user name this is, in the community. */
    JsonObject personByLogin(String login, String communityId) {
        for (JsonElement element : array(state, "people")) {
            JsonObject person = element.getAsJsonObject();
            if (!str(person, "community_id", "").equals(communityId)) continue;
            if (login.equalsIgnoreCase(str(person, "email", "")) || login.equalsIgnoreCase(str(person, "username", ""))) {
                return person;
            }
        }
        return null;
    }

    /**
     * The signed-in person: session_token names the session, and person_id, when sent, must be
     * its person. Else 401, which the app reads as an expired session.
     */
    JsonObject session(Map<String, String> params) {
        String token = params.getOrDefault("session_token", "");
        JsonObject person = token.isEmpty() ? null : personBy("session_token", token);
        String personId = params.getOrDefault("person_id", "");
        if (person == null || (!personId.isEmpty() && !personId.equals(str(person, "person_id")))) {
            throw new ApiError(401, "Session expired, please log in again");
        }
        return person;
    }

    /** The signed-in person, or null for a guest (no session token sent). */
    JsonObject viewer(Map<String, String> params) {
        return params.getOrDefault("session_token", "").isEmpty() ? null : session(params);
    }

    static String id(JsonObject person) {
        return person == null ? null : str(person, "person_id");
    }

    static boolean isAdmin(JsonObject person) {
        return person != null && integer(person, "is_admin", 0) == 1;
    }

    /** What the app keeps of a person (CustomerData): no password, no private records. */
    JsonObject customerData(JsonObject person) {
        JsonObject data = person.deepCopy();
        for (String key : new String[]{"password", "password_reset_token", "fb_id", "google_id", "favorite_listing_ids",
                "saved_disbursements", "subscription_token", "device_token", "device_type"}) {
            data.remove(key);
        }
        data.addProperty("notification_count", unreadCount(id(person)));
        return data;
    }

    /** A person as the other models show one (Person, OtherParty). */
    JsonObject personShort(String personId) {
        JsonObject person = personBy("person_id", personId);
        if (person == null) {
            return obj("id", personId, "given_name", "Former member", "family_name", "", "displayed_name", "Former member",
                    "image_url", url() + "images/missing.png");
        }
        return obj("id", personId, "given_name", str(person, "given_name"), "family_name", str(person, "family_name", ""),
                "displayed_name", str(person, "displayed_name"), "image_url", str(person, "image", url() + "images/missing.png"));
    }

    static String displayedName(String given, String family) {
        return family == null || family.isEmpty() ? given : given + " " + family.charAt(0);
    }

    // ---- account

    /** check_email: the known person's profile (CustomerProfileData), or {} so that the app signs up. */
    private JsonElement checkEmail(Map<String, String> params) {
        String communityId = communityId(params);
        JsonObject person = personByLogin(required(params, "email"), communityId);
        if (person == null) {
            message = "No account found, please sign up";
            return new JsonObject();
        }
        return obj("id", str(person, "id"), "person_id", str(person, "person_id"), "community_id", integer(person, "community_id", 0),
                "email", str(person, "email"), "given_name", str(person, "given_name"), "image", str(person, "image"),
                "email_status", str(person, "email_status"));
    }

    /** customer_login: e-mail or user name with the password; starts a session when there is none. */
    private JsonElement customerLogin(Map<String, String> params) {
        String communityId = communityId(params);
        JsonObject person = personByLogin(required(params, "email"), communityId);
        if (person == null) throw new ApiError(404, "No account is registered with this email or username");
        checkAccountStatus(person);
        if (!params.getOrDefault("password", "").equals(str(person, "password"))) {
            throw new ApiError(400, "The password is incorrect");
        }
        startSession(person, params);
        message = "Logged in successfully";
        return customerData(person);
    }

    private void checkAccountStatus(JsonObject person) {
        switch (str(person, "email_status", "accepted")) {
            case "banned": throw new ApiError(403, "This account has been banned");
            case "deleted_user": throw new ApiError(403, "This account has been deleted");
            case "pending_email_confirmation": throw new ApiError(403, "Please confirm your email address first");
            default: break;
        }
    }

    private void startSession(JsonObject person, Map<String, String> params) {
        if (str(person, "session_token") == null) person.addProperty("session_token", newToken());
        if (!params.getOrDefault("device_token", "").isEmpty()) person.addProperty("device_token", params.get("device_token"));
        if (!params.getOrDefault("device_type", "").isEmpty()) person.addProperty("device_type", params.get("device_type"));
    }

    /**
     * customer_signup: stores a new person (fields as form fields, or in the customer_data JSON),
     * with its custom field values, and answers UserData {person_id, session_token}.
     */
    private JsonElement customerSignup(Map<String, String> params) {
        String communityId = communityId(params);
        JsonElement customerData = jsonParam(params, "customer_data");
        Map<String, String> fields = new HashMap<>();
        if (customerData != null && customerData.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : customerData.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonPrimitive()) fields.put(entry.getKey(), entry.getValue().getAsString());
                else fields.put(entry.getKey(), entry.getValue().toString());
            }
        }
        params.forEach((key, value) -> { if (!value.isEmpty()) fields.put(key, value); });
        String email = fields.getOrDefault("email", "").trim();
        String username = fields.getOrDefault("username", "").trim();
        String given = fields.getOrDefault("given_name", "").trim();
        String family = fields.getOrDefault("family_name", "").trim();
        String password = fields.getOrDefault("password", "");
        if (given.isEmpty()) throw new ApiError(400, "Please enter your first name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Please enter a valid email");
        if (password.length() < 6) throw new ApiError(400, "The password must be at least 6 characters long");
        if (personByLogin(email, communityId) != null) throw new ApiError(409, "An account with this email already exists");
        if (!username.isEmpty() && personByLogin(username, communityId) != null) {
            throw new ApiError(409, "This username is already taken");
        }
        JsonArray customValues = new JsonArray();
        JsonElement attributes = fields.containsKey("custom_field_values_attributes")
                ? JsonParser.parseString(fields.get("custom_field_values_attributes")) : null;
        if (attributes != null && attributes.isJsonArray()) customValues = attributes.getAsJsonArray();
        for (JsonElement field : array(community(params).getAsJsonObject("app_config"), "person_custom_field")) {
            JsonObject definition = field.getAsJsonObject();
            if (!flag(definition, "required")) continue;
            boolean given2 = false;
            for (JsonElement value : customValues) {
                if (str(value.getAsJsonObject(), "custom_field_id", "").equals(str(definition, "id"))) given2 = true;
            }
            if (!given2) throw new ApiError(400, str(definition, "name") + " is required");
        }
        int id = nextId("people", "id");
        JsonObject person = obj("id", id, "person_id", "p-" + id, "community_id", Integer.parseInt(communityId),
                "email", email, "username", username.isEmpty() ? email.substring(0, email.indexOf('@')) : username,
                "password", password, "given_name", given, "family_name", family, "displayed_name", displayedName(given, family),
                "phone_number", fields.getOrDefault("phone_number", ""),
                "image", fields.getOrDefault("image", "").isEmpty() ? url() + "images/missing.png" : fields.get("image"),
                "email_status", "accepted", "session_token", newToken(), "is_admin", 0, "is_post_listing_allowed", true,
                "notification_count", 0, "has_subscription_plans", false, "has_signup", 1, "membership_status", "accepted",
                "custom_field_values", customValues, "favorite_listing_ids", new JsonArray(), "created_at", now());
        startSession(person, params);
        array(state, "people").add(person);
        message = "Signed up successfully";
        return obj("person_id", str(person, "person_id"), "session_token", str(person, "session_token"));
    }

    private JsonElement loginViaPersonId(Map<String, String> params) {
        JsonObject person = session(params);
        startSession(person, params);
        return customerData(person);
    }

    /** customer_forgot_password: records a reset token for the person with that e-mail. */
    private JsonElement forgotPassword(Map<String, String> params) {
        JsonObject person = personByLogin(required(params, "email"), communityId(params));
        if (person == null) throw new ApiError(404, "No account is registered with this email");
        person.addProperty("password_reset_token", newToken());
        person.addProperty("password_reset_requested_at", now());
        message = "We have sent the instructions to reset your password to " + str(person, "email");
        return new JsonObject();
    }

    /** fb_login: the person with this Facebook id or e-mail, else a new one (has_signup 1). */
    private JsonElement fbLogin(Map<String, String> params) {
        return socialLogin(params, "fb_id", required(params, "fb_id"), required(params, "email"),
                params.getOrDefault("given_name", ""), params.getOrDefault("family_name", ""), params.getOrDefault("image", ""));
    }

    /** google_login: google_token is the sign-in's ID token (a JWT); its payload names the account. */
    private JsonElement googleLogin(Map<String, String> params) {
        String[] parts = required(params, "google_token").split("\\.");
        JsonObject claims;
        try {
            claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The Google sign-in could not be read, please try again");
        }
        if (str(claims, "sub") == null || str(claims, "email") == null) {
            throw new ApiError(400, "The Google account has no email address");
        }
        return socialLogin(params, "google_id", str(claims, "sub"), str(claims, "email"), str(claims, "given_name", ""),
                str(claims, "family_name", ""), str(claims, "picture", ""));
    }

    private JsonElement socialLogin(Map<String, String> params, String idKey, String socialId, String email,
                                    String given, String family, String image) {
        String communityId = communityId(params);
        JsonObject person = null;
        for (JsonElement element : array(state, "people")) {
            JsonObject candidate = element.getAsJsonObject();
            if (socialId.equals(str(candidate, idKey)) && str(candidate, "community_id", "").equals(communityId)) person = candidate;
        }
        if (person == null) person = personByLogin(email, communityId);
        boolean created = person == null;
        if (created) {
            int id = nextId("people", "id");
            String name = given.isEmpty() ? email.substring(0, email.indexOf('@')) : given;
            String username = email.substring(0, email.indexOf('@'));
            if (personByLogin(username, communityId) != null) username = username + id;
            person = obj("id", id, "person_id", "p-" + id, "community_id", Integer.parseInt(communityId), "email", email,
                    "username", username, "given_name", name, "family_name", family, "displayed_name", displayedName(name, family),
                    "phone_number", "", "image", image.isEmpty() ? url() + "images/missing.png" : image, "email_status", "accepted",
                    "is_admin", 0, "is_post_listing_allowed", true, "notification_count", 0, "has_subscription_plans", false,
                    "membership_status", "pending_consent", "favorite_listing_ids", new JsonArray(), "created_at", now());
            array(state, "people").add(person);
        }
        checkAccountStatus(person);
        person.addProperty(idKey, socialId);
        person.addProperty("has_signup", created ? 1 : 0);
        startSession(person, params);
        message = created ? "Signed up successfully" : "Logged in successfully";
        return customerData(person);
    }

    /** check_policies: the person accepts the terms; membership becomes accepted. */
    private JsonElement checkPolicies(Map<String, String> params) {
        JsonObject person = session(params);
        if (!"accepted".equals(params.get("consent"))) throw new ApiError(400, "Please accept the terms to continue");
        person.addProperty("membership_status", "accepted");
        person.addProperty("has_signup", 0);
        return customerData(person);
    }

    /** customer_logout: ends the session; its token no longer works. */
    private JsonElement logout(Map<String, String> params) {
        JsonObject person = session(params);
        person.remove("session_token");
        person.remove("device_token");
        message = "Logged out successfully";
        return new JsonObject();
    }

    /** customer_update_profile: new names, phone number and picture (an empty image keeps the old one). */
    private JsonElement updateProfile(Map<String, String> params) {
        JsonObject person = session(params);
        String given = params.getOrDefault("given_name", "").trim();
        String family = params.getOrDefault("family_name", "").trim();
        if (given.isEmpty()) throw new ApiError(400, "Please enter your first name");
        person.addProperty("given_name", given);
        person.addProperty("family_name", family);
        person.addProperty("displayed_name", displayedName(given, family));
        if (params.containsKey("phone_number")) person.addProperty("phone_number", params.get("phone_number").trim());
        if (!params.getOrDefault("image", "").trim().isEmpty()) person.addProperty("image", params.get("image").trim());
        message = "Your profile has been updated";
        return customerData(person);
    }

    /** customer_change_password: the old password must match; the new one needs 6 characters. */
    private JsonElement changePassword(Map<String, String> params) {
        JsonObject person = session(params);
        if (!params.getOrDefault("old_password", "").equals(str(person, "password"))) {
            throw new ApiError(400, "The old password is incorrect");
        }
        String fresh = params.getOrDefault("new_password", "");
        if (fresh.length() < 6) throw new ApiError(400, "The new password must be at least 6 characters long");
        if (fresh.equals(str(person, "password"))) throw new ApiError(400, "The new password must differ from the old one");
        person.addProperty("password", fresh);
        message = "Your password has been changed";
        return new JsonObject();
    }

    /**
     * The merchant subscription page at the config's domain followed by the person's token (get_person_token):
     * the community's plans, each with a purchase link. A billing stand-in: a purchase (purchase=plan id)
     * always answers unpaid (402) and grants no subscription.
     */
    private Raw subscriptionPage(String token, Map<String, String> params) {
        JsonObject person = personBy("subscription_token", token);
        if (person == null) return Raw.text(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
        if (params.containsKey("purchase")) {
            return Raw.text(402, "text/html; charset=utf-8", "<html><body><h1>Unpaid</h1><p>The payment was not made: no subscription was granted.</p></body></html>");
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Merchant subscription for " + str(person, "displayed_name") + "</h1>");
        for (JsonElement plan : array(communityOf(person), "subscription_plans")) {
            page.append("<p>").append(str(plan.getAsJsonObject(), "name")).append(", ").append(str(plan.getAsJsonObject(), "price"))
                    .append(" <a href=\"").append(token).append("?purchase=").append(str(plan.getAsJsonObject(), "id")).append("\">Purchase</a></p>");
        }
        return Raw.text(200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }

    /** get_person_token: the person's token for the merchant subscription page, made once. */
    private JsonElement personToken(Map<String, String> params) {
        JsonObject person = session(params);
        if (str(person, "subscription_token") == null) person.addProperty("subscription_token", 100000 + random.nextInt(900000));
        return obj("subscriptions", integer(person, "subscription_token", 0));
    }

    // ---- browse

    private JsonElement appConfig(Map<String, String> params) {
        return config(params);
    }

    JsonArray listingsOf(String communityId) {
        JsonArray result = new JsonArray();
        for (JsonElement listing : array(state, "listings")) {
            if (str(listing.getAsJsonObject(), "community_id", "").equals(communityId)) result.add(listing);
        }
        return result;
    }

    /** Open listings are the public ones; a closed one stays visible to its author. */
    static boolean isOpen(JsonObject listing) {
        return !listing.has("open") || flag(listing, "open");
    }

    /** Listed in browsing: open and not past its valid_until day. */
    static boolean isListed(JsonObject listing) {
        String until = str(listing, "valid_until");
        return isOpen(listing) && (until == null || !day(until).isBefore(LocalDate.now(ZoneOffset.UTC)));
    }

    /**
     * The landing page: the community's categories and banners from its config, and one row of
     * listed (open, unexpired) listings for each top-level category that has any.
     */
    private JsonElement landingPage(Map<String, String> params) {
        JsonObject community = community(params);
        JsonObject viewer = viewer(params);
        JsonObject page = community.getAsJsonObject("landing_page").deepCopy();
        JsonArray rows = new JsonArray();
        for (JsonElement category : array(community.getAsJsonObject("app_config"), "categories")) {
            if (str(category.getAsJsonObject(), "parent_id") != null) continue;
            int id = integer(category.getAsJsonObject(), "id", 0);
            JsonArray listings = new JsonArray();
            for (JsonElement listing : listingsOf(communityId(params))) {
                JsonObject record = listing.getAsJsonObject();
                if (isListed(record) && integer(record, "category_id", 0) == id) listings.add(present(record, viewer));
            }
            if (listings.size() == 0) continue;
            JsonObject row = new JsonObject();
            row.addProperty("title", str(category.getAsJsonObject(), "name"));
            row.add("listings", listings);
            rows.add(row);
        }
        page.add("category_listings", rows);
        return page;
    }

    /**
     * get_listing: the community's listed (open, unexpired) listings filtered by search_text (title or description),
     * category_ids (comma separated, a category or its parent), listing_shape_ids, price_min and
     * price_max, custom_fields ({field id: [option ids]} or {field id: {min, max}}), viewport
     * (Google's {northeast, southwest}) or latitude/longitude (within distance_km, 50 by default,
     * with each listing's distance set), ordered by order_by (price_cents, comment = number of
     * comments, created_at, title) and order (ASC/DESC), then cut to page (10 a page, from 1).
     */
    private JsonElement listings(Map<String, String> params) {
        String communityId = communityId(params);
        JsonObject viewer = viewer(params);
        String search = params.getOrDefault("search_text", "").trim().toLowerCase(Locale.ROOT);
        String categoryIds = params.getOrDefault("category_ids", "");
        String shapeIds = params.getOrDefault("listing_shape_ids", "");
        JsonElement customFields = jsonParam(params, "custom_fields");
        JsonElement viewport = jsonParam(params, "viewport");
        // distances are answered in the marketplace's unit, as the app shows them ("km away" or "miles away")
        boolean miles = str(config(params).getAsJsonObject("marketplace_configurations"), "distance_unit", "").startsWith("imperial");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : listingsOf(communityId)) {
            JsonObject record = element.getAsJsonObject();
            if (!isListed(record)) continue;
            JsonObject listing = present(record, viewer);
            if (!search.isEmpty()
                    && !str(listing, "title", "").toLowerCase(Locale.ROOT).contains(search)
                    && !str(listing, "description", "").toLowerCase(Locale.ROOT).contains(search)) continue;
            if (!categoryIds.isEmpty() && !inIds(categoryIds, str(listing, "category_id"), str(listing, "sub_category_id"))) continue;
            if (!shapeIds.isEmpty() && !inIds(shapeIds, str(listing, "listing_shape_id"), null)) continue;
            double price = number(listing, "price_float", 0);
            if (!params.getOrDefault("price_min", "").isEmpty() && price < Double.parseDouble(params.get("price_min"))) continue;
            if (!params.getOrDefault("price_max", "").isEmpty() && price > Double.parseDouble(params.get("price_max"))) continue;
            if (customFields != null && customFields.isJsonObject() && !matchesCustomFields(listing, customFields.getAsJsonObject())) continue;
            JsonObject location = listing.getAsJsonObject("location");
            double lat = number(location, "latitude", 0), lng = number(location, "longitude", 0);
            if (viewport != null && viewport.isJsonObject()) {
                JsonObject northeast = viewport.getAsJsonObject().getAsJsonObject("northeast");
                JsonObject southwest = viewport.getAsJsonObject().getAsJsonObject("southwest");
                if (lat > number(northeast, "lat", 90) || lat < number(southwest, "lat", -90)
                        || lng > number(northeast, "lng", 180) || lng < number(southwest, "lng", -180)) continue;
            }
            if (!params.getOrDefault("latitude", "").isEmpty() && !params.getOrDefault("longitude", "").isEmpty()) {
                double km = distanceKm(Double.parseDouble(params.get("latitude")), Double.parseDouble(params.get("longitude")), lat, lng);
                if (viewport == null && km > Double.parseDouble(params.getOrDefault("distance_km", "50"))) continue;
                listing.addProperty("distance", miles ? km / 1.609344 : km);
            }
            found.add(listing);
        }
        Comparator<JsonObject> order = null;
        switch (params.getOrDefault("order_by", "")) {
            case "price_cents": order = Comparator.comparingDouble(l -> number(l, "price_float", 0)); break;
            case "comment": order = Comparator.comparingInt(l -> array(l, "comments").size()); break;
            case "created_at": order = Comparator.comparing(l -> str(l, "sort_date", "")); break;
            case "title": order = Comparator.comparing(l -> str(l, "title", "").toLowerCase(Locale.ROOT)); break;
            default: break;
        }
        if (order != null) {
            found.sort("desc".equalsIgnoreCase(params.get("order")) ? order.reversed() : order);
        }
        int page = Math.max(1, intParam(params, "page", 1));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(found.size(), page * 10); i++) result.add(found.get(i));
        return result;
    }

    private static boolean inIds(String ids, String first, String second) {
        for (String id : ids.split(",")) {
            String wanted = id.trim();
            if (wanted.equals(first) || wanted.equals(second)) return true;
        }
        return false;
    }

    /** Every filter field must match: an option field one of the options, a numeric one the range. */
    private static boolean matchesCustomFields(JsonObject listing, JsonObject filters) {
        for (Map.Entry<String, JsonElement> filter : filters.entrySet()) {
            JsonObject value = null;
            for (JsonElement element : array(listing, "custom_field_values")) {
                if (filter.getKey().equals(str(element.getAsJsonObject(), "custom_field_id"))) value = element.getAsJsonObject();
            }
            if (value == null) return false;
            if (filter.getValue().isJsonArray()) {
                boolean any = false;
                for (JsonElement option : filter.getValue().getAsJsonArray()) {
                    for (JsonElement selected : array(value, "option_selected_ids")) {
                        if (selected.getAsString().equals(option.getAsString())) any = true;
                    }
                }
                if (!any) return false;
            } else if (filter.getValue().isJsonObject()) {
                JsonArray finals = array(value, "final_value");
                if (finals.size() == 0) return false;
                double number = Double.parseDouble(finals.get(0).getAsString());
                JsonObject range = filter.getValue().getAsJsonObject();
                if (number < number(range, "min", -Double.MAX_VALUE) || number > number(range, "max", Double.MAX_VALUE)) return false;
            }
        }
        return true;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The categories as a tree: top-level ones with their children under "subcategories". */
    JsonArray categoryTree(JsonObject config, boolean filtersOnly) {
        JsonArray tree = new JsonArray();
        for (JsonElement element : array(config, "categories")) {
            JsonObject category = element.getAsJsonObject();
            if (str(category, "parent_id") != null) continue;
            JsonObject node = withFields(category, filtersOnly);
            JsonArray children = new JsonArray();
            for (JsonElement child : array(config, "categories")) {
                if (str(category, "id").equals(str(child.getAsJsonObject(), "parent_id"))) {
                    children.add(withFields(inherit(child.getAsJsonObject(), category), filtersOnly));
                }
            }
            node.add("subcategories", children);
            tree.add(node);
        }
        return tree;
    }

    /** A sub-category without shapes or fields of its own takes its parent's. */
    static JsonObject inherit(JsonObject child, JsonObject parent) {
        JsonObject result = child.deepCopy();
        if (array(result, "listing_shapes").size() == 0) result.add("listing_shapes", array(parent, "listing_shapes").deepCopy());
        if (array(result, "listing_custom_fields").size() == 0) {
            result.add("listing_custom_fields", array(parent, "listing_custom_fields").deepCopy());
        }
        return result;
    }

    private static JsonObject withFields(JsonObject category, boolean filtersOnly) {
        JsonObject copy = category.deepCopy();
        if (filtersOnly) {
            JsonArray fields = new JsonArray();
            for (JsonElement field : array(copy, "listing_custom_fields")) {
                if (flag(field.getAsJsonObject(), "search_filter")) fields.add(field);
            }
            copy.add("listing_custom_fields", fields);
        }
        return copy;
    }

    JsonObject category(JsonObject config, String id) {
        for (JsonElement element : array(config, "categories")) {
            if (str(element.getAsJsonObject(), "id").equals(id)) return element.getAsJsonObject();
        }
        return null;
    }

    /** get_active_filters: the category tree with the fields that can filter a search. */
    private JsonElement activeFilters(Map<String, String> params) {
        viewer(params);
        return categoryTree(config(params), true);
    }

    // ---- listing

    JsonObject listing(Map<String, String> params) {
        String id = required(params, "listing_id");
        for (JsonElement element : array(state, "listings")) {
            if (str(element.getAsJsonObject(), "listing_id").equals(id)) return element.getAsJsonObject();
        }
        throw new ApiError(404, "This listing does not exist anymore");
    }

    /**
     * A listing as the app reads it (ProductDescription), for a viewer (null for a guest): the
     * author's current profile, favourite flag, comment authors, bookings and blocked days, and
     * the community's payment methods for listings that take online payments.
     */
    JsonObject present(JsonObject listing, JsonObject viewer) {
        JsonObject result = listing.deepCopy();
        result.add("person", personShort(str(listing, "author_id")));
        boolean favourite = false;
        if (viewer != null) {
            for (JsonElement id : array(viewer, "favorite_listing_ids")) {
                if (id.getAsString().equals(str(listing, "listing_id"))) favourite = true;
            }
        }
        result.addProperty("is_favorite", favourite);
        JsonArray comments = new JsonArray();
        for (JsonElement comment : array(listing, "comments")) {
            JsonObject copy = comment.getAsJsonObject().deepCopy();
            copy.add("person", personShort(str(comment.getAsJsonObject().getAsJsonObject("person"), "id")));
            comments.add(copy);
        }
        result.add("comments", comments);
        JsonArray bookings = new JsonArray();
        for (JsonObject transaction : activeBookings(str(listing, "listing_id"))) {
            bookings.add(transaction.getAsJsonObject("booking"));
        }
        result.add("bookings", bookings);
        JsonArray blocked = new JsonArray();
        array(listing, "listing_blockdates").forEach(blocked::add);
        for (String day : bookedDays(str(listing, "listing_id"))) blocked.add(obj("id", "b-" + day, "date", day));
        result.add("listing_block_and_booked_dates", blocked);
        JsonObject payments = communityOf(listing).getAsJsonObject("payments");
        boolean online = "preauthorize".equals(str(listing, "payment_process"));
        for (String key : new String[]{"stripe_in_use", "paypal_in_use", "escrow_in_use", "razorpay_in_use", "peach_in_use",
                "kanoo_in_use", "fac_in_use", "cashon_order_in_use"}) {
            result.addProperty(key, online && flag(payments, key));
        }
        result.addProperty("has_promos", !promosFor(listing, null).isEmpty());
        result.remove("open");
        return result;
    }

    JsonObject communityOf(JsonObject record) {
        return state.getAsJsonObject("communities").getAsJsonObject(str(record, "community_id"));
    }

    /** get_listing_details: one listing (a closed one only for its author or an admin); counts the view. */
    private JsonElement listingDetails(Map<String, String> params) {
        JsonObject viewer = viewer(params);
        JsonObject listing = listing(params);
        if (!isOpen(listing) && !str(listing, "author_id").equals(id(viewer)) && !isAdmin(viewer)) {
            throw new ApiError(404, "This listing has been closed");
        }
        listing.addProperty("times_viewed", integer(listing, "times_viewed", 0) + 1);
        return present(listing, viewer);
    }

    /** update_favorite_listings: enable 1 adds the listing to the person's favourites, 0 removes it. */
    private JsonElement updateFavourite(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        String listingId = str(listing, "listing_id");
        JsonArray favourites = array(person, "favorite_listing_ids");
        JsonArray kept = new JsonArray();
        for (JsonElement id : favourites) if (!id.getAsString().equals(listingId)) kept.add(id);
        boolean enable = truthy(params.get("enable"));
        if (enable) kept.add(integer(listing, "listing_id", 0));
        person.add("favorite_listing_ids", kept);
        message = enable ? "Added to your favourites" : "Removed from your favourites";
        return obj("listing_id", integer(listing, "listing_id", 0), "is_favorite", enable);
    }

    /** get_favorite_listings: the person's favourite listings that are still open. */
    private JsonElement favourites(Map<String, String> params) {
        JsonObject person = session(params);
        JsonArray result = new JsonArray();
        for (JsonElement id : array(person, "favorite_listing_ids")) {
            for (JsonElement element : array(state, "listings")) {
                JsonObject listing = element.getAsJsonObject();
                if (str(listing, "listing_id").equals(id.getAsString()) && isOpen(listing)) result.add(present(listing, person));
            }
        }
        return result;
    }

    /** The listing's comments as the app reads them: [{id, content, updated_at, person}]. */
    private JsonArray comments(JsonObject listing) {
        return array(present(listing, null), "comments");
    }

    /** add_comment: the signed-in person comments; answers all the listing's comments. */
    private JsonElement addComment(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        if (!flag(communityOf(listing).getAsJsonObject("app_config"), "listing_comments_in_use")) {
            throw new ApiError(403, "Comments are turned off in this marketplace");
        }
        String content = params.getOrDefault("content", "").trim();
        if (content.isEmpty()) throw new ApiError(400, "Please enter a comment");
        int id = 0;
        for (JsonElement other : array(state, "listings")) {
            for (JsonElement comment : array(other.getAsJsonObject(), "comments")) {
                id = Math.max(id, integer(comment.getAsJsonObject(), "id", 0));
            }
        }
        array(listing, "comments").add(obj("id", id + 1, "content", content, "updated_at", now(), "person", personShort(id(person))));
        message = "Comment posted";
        return comments(listing);
    }

    private JsonElement allComments(Map<String, String> params) {
        viewer(params);
        return comments(listing(params));
    }

    /** delete_comment: by its author, the listing's author or an admin; answers the comments left. */
    private JsonElement deleteComment(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        String commentId = required(params, "comment_id");
        JsonArray kept = new JsonArray();
        boolean found = false;
        for (JsonElement element : array(listing, "comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (!str(comment, "id").equals(commentId)) {
                kept.add(comment);
                continue;
            }
            found = true;
            String author = str(comment.getAsJsonObject("person"), "id");
            if (!id(person).equals(author) && !id(person).equals(str(listing, "author_id")) && !isAdmin(person)) {
                throw new ApiError(403, "You can only delete your own comments");
            }
        }
        if (!found) throw new ApiError(404, "This comment does not exist anymore");
        listing.add("comments", kept);
        message = "Comment deleted";
        return comments(listing);
    }

    // ---- selling

    /** get_community_categories: the config (AppConfig) with its categories as a tree. */
    private JsonElement communityCategories(Map<String, String> params) {
        viewer(params);
        JsonObject config = config(params).deepCopy();
        config.add("categories", categoryTree(config(params), false));
        return config;
    }

    /** get_category_listings: one category (a sub-category with its parent's shapes and fields). */
    private JsonElement categoryListings(Map<String, String> params) {
        viewer(params);
        JsonObject config = config(params);
        JsonObject category = category(config, required(params, "category_id"));
        if (category == null) throw new ApiError(404, "This category does not exist");
        String parentId = str(category, "parent_id");
        JsonObject result = parentId == null ? category.deepCopy() : inherit(category, category(config, parentId));
        JsonArray children = new JsonArray();
        for (JsonElement child : array(config, "categories")) {
            if (str(category, "id").equals(str(child.getAsJsonObject(), "parent_id"))) children.add(inherit(child.getAsJsonObject(), category));
        }
        result.add("subcategories", children);
        return result;
    }

    /**
     * listing_image_config: the S3-style form post fields (ImageConfig). The policy allows keys
     * under the community's image key for an hour and is signed with the upload secret; the
     * upload host checks the signature.
     */
    private JsonElement listingImageConfig(Map<String, String> params) {
        session(params);
        JsonObject upload = community(params).getAsJsonObject("image_upload");
        String expiration = ISO.format(Instant.now().plus(1, ChronoUnit.HOURS));
        String policyJson = gson.toJson(obj("expiration", expiration, "conditions", JsonParser.parseString(
                "[{\"bucket\":\"" + str(upload, "bucket_name") + "\"},[\"starts-with\",\"$key\",\"" + str(upload, "key") + "\"],"
                        + "{\"acl\":\"" + str(upload, "acl") + "\"}]")));
        String policy = Base64.getEncoder().encodeToString(policyJson.getBytes(StandardCharsets.UTF_8));
        return obj("success_action_status", 201, "key", str(upload, "key"), "acl", str(upload, "acl"),
                "policy", policy, "signature", hmac("HmacSHA1", str(upload, "aws_secret_access_key"), policy, false),
                "bucket_url", str(upload, "bucket_url", url()), "aws_access_key_id", str(upload, "aws_access_key_id"),
                "aws_secret_access_key", str(upload, "aws_secret_access_key"), "bucket_name", str(upload, "bucket_name"));
    }

    static String hmac(String algorithm, String secret, String text, boolean hex) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return hex ? hex(digest) : Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    /** post_listing: a new open listing of the signed-in person, from the posting form. */
    private JsonElement postListing(Map<String, String> params) {
        JsonObject person = session(params);
        if (!flag(person, "is_post_listing_allowed")) throw new ApiError(403, "You are not allowed to post listings");
        String communityId = communityId(params);
        int id = nextId("listings", "listing_id");
        JsonObject listing = obj("listing_id", id, "community_id", Integer.parseInt(communityId), "author_id", id(person),
                "times_viewed", 0, "sort_date", now(), "comments", new JsonArray(), "review_count", 0, "list_avg_rating", 0,
                "is_featured", 0, "listing_working_time_slots", new JsonArray(), "custom_field_values", new JsonArray(),
                "marketplace_taxes", new JsonArray(), "merchant_taxes", new JsonArray(), "open", true);
        fillListing(listing, params, config(params));
        array(state, "listings").add(listing);
        message = "Your listing has been posted";
        return present(listing, person);
    }

    /** update_listing: the author (or an admin) changes the listing with the same form. */
    private JsonElement updateListing(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        ownListing(person, listing);
        fillListing(listing, params, communityOf(listing).getAsJsonObject("app_config"));
        message = "Your listing has been updated";
        return present(listing, person);
    }

    private static void ownListing(JsonObject person, JsonObject listing) {
        if (!id(person).equals(str(listing, "author_id")) && !isAdmin(person)) {
            throw new ApiError(403, "Only the author of this listing can change it");
        }
    }

    /**
     * Reads the posting form into the listing: listing (JSON: title, price, description,
     * category_id, listing_shape_id, unit, origin_loc_attributes, valid_until(1i..3i),
     * blocked_dates, inventory_enabled, available_quantity, delivery_methods, shipping prices),
     * security_deposit, custom_fields ({field id: value}), datetime_price and listing_images
     * ([{path, filename, id?}]).
     */
    private void fillListing(JsonObject listing, Map<String, String> params, JsonObject config) {
        JsonElement form = jsonParam(params, "listing");
        if (form == null || !form.isJsonObject()) throw new ApiError(400, "listing is required");
        JsonObject fields = form.getAsJsonObject();
        String title = str(fields, "title", "").trim();
        if (title.isEmpty()) throw new ApiError(400, "Please enter a title");
        JsonObject category = category(config, str(fields, "category_id", ""));
        if (category == null) throw new ApiError(400, "Please select a category");
        JsonObject parent = str(category, "parent_id") == null ? null : category(config, str(category, "parent_id"));
        JsonObject effective = parent == null ? category : inherit(category, parent);
        JsonObject shape = null;
        for (JsonElement element : array(effective, "listing_shapes")) {
            if (str(element.getAsJsonObject(), "id").equals(str(fields, "listing_shape_id"))) shape = element.getAsJsonObject();
        }
        if (shape == null) throw new ApiError(400, "Please select a listing type");
        boolean priceEnabled = flag(shape, "price_enabled");
        double price = 0;
        if (priceEnabled) {
            try {
                price = Double.parseDouble(str(fields, "price", ""));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Please enter a price");
            }
            double minimum = number(config, "minimum_price_cents", 0) / 100.0;
            if (flag(shape, "allow_online_payments") && price < minimum) {
                throw new ApiError(400, "The price must be at least " + str(config, "currency_symbol", "") + String.format(Locale.ENGLISH, "%.2f", minimum));
            }
        }
        JsonObject unit = fields.has("unit") && fields.get("unit").isJsonObject() ? fields.getAsJsonObject("unit") : new JsonObject();
        String unitType = str(unit, "unit_type", "");
        if (priceEnabled && unitType.isEmpty() && array(shape, "listing_units").size() > 0) {
            unitType = str(array(shape, "listing_units").get(0).getAsJsonObject(), "unit_type", "");
        }
        String unitName = "custom".equals(unitType) ? str(unit, "name_tr_key", "unit") : unitType;
        listing.addProperty("title", title);
        listing.addProperty("description", str(fields, "description", ""));
        listing.addProperty("category_id", integer(parent == null ? category : parent, "id", 0));
        if (parent != null) listing.addProperty("sub_category_id", integer(category, "id", 0));
        // An edit sends the top category of a listing in a sub-category: that sub-category stays.
        else if (!str(category, "id").equals(str(category(config, str(listing, "sub_category_id", "")), "parent_id"))) listing.remove("sub_category_id");
        listing.addProperty("listing_shape_id", integer(shape, "id", 0));
        listing.addProperty("action_button", str(shape, "action_button", ""));
        listing.addProperty("price_enabled", priceEnabled);
        listing.addProperty("price_float", price);
        listing.addProperty("currency", str(config, "currency", "USD"));
        listing.addProperty("unit_type", unitType.isEmpty() ? null : unitType);
        listing.addProperty("unit_name", unitName);
        listing.addProperty("unit_type_text", unitName);
        listing.addProperty("quantity_selector", str(unit, "quantity_selector", ""));
        boolean online = flag(shape, "allow_online_payments");
        listing.addProperty("allow_online_payments", online);
        listing.addProperty("payment_process", online ? "preauthorize" : "none");
        listing.addProperty("origin", str(fields, "origin", ""));
        JsonObject origin = fields.has("origin_loc_attributes") && fields.get("origin_loc_attributes").isJsonObject()
                ? fields.getAsJsonObject("origin_loc_attributes") : new JsonObject();
        JsonObject location = listing.has("location") ? listing.getAsJsonObject("location") : obj("id", integer(listing, "listing_id", 0));
        location.addProperty("address", str(origin, "address", str(fields, "origin", "")));
        location.addProperty("google_address", str(origin, "google_address", str(fields, "origin", "")));
        location.addProperty("latitude", number(origin, "latitude", number(location, "latitude", 0)));
        location.addProperty("longitude", number(origin, "longitude", number(location, "longitude", 0)));
        listing.add("location", location);
        if (fields.has("valid_until(1i)")) {
            listing.addProperty("valid_until", LocalDate.of(integer(fields, "valid_until(1i)", 0), integer(fields, "valid_until(2i)", 1),
                    integer(fields, "valid_until(3i)", 1)).atStartOfDay().format(ISO));
        }
        JsonArray blocked = new JsonArray();
        if (fields.has("blocked_dates") && fields.get("blocked_dates").isJsonArray()) {
            for (JsonElement date : fields.getAsJsonArray("blocked_dates")) {
                String value = day(date.getAsString()).format(DAY);
                blocked.add(obj("id", value, "date", value));
            }
        }
        listing.add("listing_blockdates", blocked);
        boolean inventory = flag(fields, "inventory_enabled");
        listing.addProperty("inventory_enabled", inventory);
        listing.addProperty("available_quantity", inventory ? Math.max(1, integer(fields, "available_quantity", 1)) : 1);
        listing.addProperty("quantity", "1");
        List<String> methods = new ArrayList<>();
        if (fields.has("delivery_methods") && fields.get("delivery_methods").isJsonArray()) {
            fields.getAsJsonArray("delivery_methods").forEach(method -> methods.add(method.getAsString()));
        }
        boolean shipping = flag(shape, "shipping_enabled") && methods.contains("shipping");
        listing.addProperty("shipping_enabled", shipping);
        listing.addProperty("pickup_enabled", flag(shape, "shipping_enabled") ? methods.contains("pickup") : flag(listing, "pickup_enabled"));
        listing.addProperty("require_shipping_address", shipping);
        if (shipping) {
            listing.addProperty("shipping_price_cents", Math.round(number(fields, "shipping_price", 0) * 100));
            listing.addProperty("shipping_price_additional_cents", (double) Math.round(number(fields, "shipping_price_additional", 0) * 100));
        } else {
            listing.remove("shipping_price_cents");
            listing.remove("shipping_price_additional_cents");
        }
        listing.addProperty("security_deposit", flag(config, "security_deposit_enabled")
                ? (int) Math.round(Double.parseDouble(params.getOrDefault("security_deposit", "0").isEmpty() ? "0" : params.get("security_deposit"))) : 0);
        listing.add("custom_field_values", customFieldValues(effective, jsonParam(params, "custom_fields")));
        JsonElement dateTimePrice = jsonParam(params, "datetime_price");
        JsonArray prices = new JsonArray();
        if ("dateTime".equals(unitType) && dateTimePrice != null && dateTimePrice.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : dateTimePrice.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("datetime_combination_pricing_unit")) {
                    listing.addProperty("datetime_combination_pricing_unit", entry.getValue().getAsString());
                } else {
                    prices.add(obj("unit", entry.getKey(), "price_float", Double.parseDouble(entry.getValue().getAsString()),
                            "currency", str(config, "currency", "USD")));
                }
            }
        }
        listing.add("listing_datetime_prices", prices);
        JsonElement images = jsonParam(params, "listing_images");
        JsonArray kept = new JsonArray();
        if (images != null && images.isJsonArray()) {
            int nextImage = 0;
            for (JsonElement other : array(state, "listings")) {
                for (JsonElement image : array(other.getAsJsonObject(), "listing_images")) {
                    nextImage = Math.max(nextImage, integer(image.getAsJsonObject(), "id", 0));
                }
            }
            for (JsonElement element : images.getAsJsonArray()) {
                JsonObject image = element.getAsJsonObject();
                int imageId = integer(image, "id", 0) > 0 ? integer(image, "id", 0) : ++nextImage;
                kept.add(obj("id", imageId, "position", kept.size() + 1, "get_image_url", str(image, "path", ""),
                        "image_file_name", str(image, "filename", "")));
            }
        }
        listing.add("listing_images", kept);
    }

    /** The custom field answers as the listing shows them: [{type, cname, custom_field_id, option_selected_ids, final_value}]. */
    private static JsonArray customFieldValues(JsonObject category, JsonElement answers) {
        JsonArray values = new JsonArray();
        for (JsonElement element : array(category, "listing_custom_fields")) {
            JsonObject field = element.getAsJsonObject();
            String fieldId = str(field, "id");
            JsonElement answer = answers != null && answers.isJsonObject() ? answers.getAsJsonObject().get(fieldId) : null;
            if (answer == null || answer.isJsonNull()) {
                if (flag(field, "required")) throw new ApiError(400, str(field, "name") + " is required");
                continue;
            }
            JsonArray selected = new JsonArray();
            JsonArray finals = new JsonArray();
            if (answer.isJsonObject()) { // a date: {(1i): year, (2i): month, (3i): day}
                JsonObject date = answer.getAsJsonObject();
                finals.add(LocalDate.of(integer(date, "(1i)", 0), integer(date, "(2i)", 1), integer(date, "(3i)", 1)).format(DAY));
            } else {
                List<String> ids = new ArrayList<>();
                if (answer.isJsonArray()) answer.getAsJsonArray().forEach(option -> ids.add(option.getAsString()));
                else ids.add(answer.getAsString());
                if (array(field, "custom_field_options").size() > 0) {
                    for (JsonElement option : array(field, "custom_field_options")) {
                        if (ids.contains(str(option.getAsJsonObject(), "id"))) {
                            selected.add(integer(option.getAsJsonObject(), "id", 0));
                            finals.add(str(option.getAsJsonObject(), "title"));
                        }
                    }
                } else {
                    finals.add(ids.get(0));
                }
            }
            values.add(obj("type", str(field, "type"), "cname", str(field, "name"), "custom_field_id", integer(field, "id", 0),
                    "option_selected_ids", selected, "final_value", finals));
        }
        return values;
    }

    /** close_listing: the listing leaves the public lists; its author still sees it. */
    private JsonElement closeListing(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        ownListing(person, listing);
        if (!isOpen(listing)) throw new ApiError(400, "This listing is already closed");
        listing.addProperty("open", false);
        message = "Your listing has been closed";
        return obj("listing_id", integer(listing, "listing_id", 0));
    }

    /** delete_listing: removes the listing and takes it out of every favourites list. */
    private JsonElement deleteListing(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        ownListing(person, listing);
        for (JsonObject transaction : activeBookings(str(listing, "listing_id"))) {
            if (!"confirmed".equals(str(transaction, "current_state"))) {
                throw new ApiError(400, "This listing has open orders; close it instead");
            }
        }
        array(state, "listings").remove(listing);
        for (JsonElement element : array(state, "people")) {
            JsonObject someone = element.getAsJsonObject();
            JsonArray kept = new JsonArray();
            for (JsonElement id : array(someone, "favorite_listing_ids")) {
                if (!id.getAsString().equals(str(listing, "listing_id"))) kept.add(id);
            }
            someone.add("favorite_listing_ids", kept);
        }
        message = "Your listing has been deleted";
        return obj("listing_id", integer(listing, "listing_id", 0));
    }

    /** my_listings: the person's listings, open and closed, newest first. */
    private JsonElement myListings(Map<String, String> params) {
        JsonObject person = session(params);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : listingsOf(communityId(params))) {
            if (id(person).equals(str(element.getAsJsonObject(), "author_id"))) mine.add(element.getAsJsonObject());
        }
        mine.sort(Comparator.comparing((JsonObject l) -> str(l, "sort_date", "")).reversed());
        JsonArray result = new JsonArray();
        for (JsonObject listing : mine) {
            JsonObject shown = present(listing, person);
            shown.addProperty("is_closed", !isOpen(listing));
            result.add(shown);
        }
        return result;
    }

    // ---- booking and checkout

    static final List<String> HOLDING_STATES = List.of("preauthorized", "accepted", "paid", "confirmed");

    /** The transactions that hold the listing's dates or items. */
    List<JsonObject> activeBookings(String listingId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array(state, "transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            if (str(transaction, "listing_id", "").equals(listingId) && HOLDING_STATES.contains(str(transaction, "current_state"))
                    && transaction.has("booking") && transaction.get("booking").isJsonObject()) {
                result.add(transaction);
            }
        }
        return result;
    }

    /**
     * The days a booking takes: every day of a requested day (or hourly) booking, the nights of a night booking.
     * A placed day booking (unit "day") ends before its end_on, which is the day after its last day, as the app reads it.
     */
    static List<LocalDate> daysOf(JsonObject booking, String unitType) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate start = day(str(booking, "start_on"));
        LocalDate end = day(str(booking, "end_on"));
        boolean endExcluded = "night".equals(unitType) || "Night".equals(str(booking, "unit")) || "day".equals(str(booking, "unit"));
        for (LocalDate d = start; endExcluded ? d.isBefore(end) : !d.isAfter(end); d = d.plusDays(1)) days.add(d);
        if (days.isEmpty()) days.add(start);
        return days;
    }

    /** Days fully taken by bookings (hourly bookings leave the rest of their day free). */
    List<String> bookedDays(String listingId) {
        List<String> days = new ArrayList<>();
        for (JsonObject transaction : activeBookings(listingId)) {
            JsonObject booking = transaction.getAsJsonObject("booking");
            if (flag(booking, "per_hour")) continue;
            for (LocalDate d : daysOf(booking, str(transaction, "unit_type"))) {
                if (!days.contains(d.format(DAY))) days.add(d.format(DAY));
            }
        }
        return days;
    }

    /** get_calender_bookings: blocked and booked days, and the booked hours of hourly bookings. */
    private JsonElement calendarBookings(Map<String, String> params) {
        viewer(params);
        JsonObject listing = listing(params);
        JsonArray blocked = new JsonArray();
        array(listing, "listing_blockdates").forEach(blocked::add);
        for (String day : bookedDays(str(listing, "listing_id"))) blocked.add(obj("id", "b-" + day, "date", day));
        Map<String, JsonArray> hoursByDay = new LinkedHashMap<>();
        for (JsonObject transaction : activeBookings(str(listing, "listing_id"))) {
            JsonObject booking = transaction.getAsJsonObject("booking");
            if (!flag(booking, "per_hour")) continue;
            JsonArray hours = hoursByDay.computeIfAbsent(str(booking, "start_on"), k -> new JsonArray());
            int from = integer(booking, "start_time_hour", 0), till = integer(booking, "end_time_hour", 0);
            for (int hour = from; hour <= till; hour++) {
                hours.add(obj("time", hour, "start_time", hour < till, "end_time", hour > from));
            }
        }
        JsonArray slots = new JsonArray();
        hoursByDay.forEach((day, hours) -> slots.add(obj("id", "s-" + day, "date", day, "hours", hours)));
        return obj("blocked_and_booking_dates", blocked, "booked_dates_slots", slots);
    }

    /** A requested booking: dates from start_on/end_on or dateRangeForDateTime ("yyyy-MM-dd[ HH:mm] - ..."). */
    static JsonObject requestedBooking(Map<String, String> params) {
        String range = params.getOrDefault("dateRangeForDateTime", "");
        String start = params.getOrDefault("start_on", ""), end = params.getOrDefault("end_on", "");
        String startTime = null, endTime = null;
        if (range.contains(" - ")) {
            String[] parts = range.split(" - ");
            String[] first = parts[0].trim().split(" "), last = parts[1].trim().split(" ");
            if (start.isEmpty()) start = first[0];
            if (end.isEmpty()) end = last[0];
            if (first.length > 1) startTime = first[1];
            if (last.length > 1) endTime = last[1];
        }
        if (start.isEmpty() || end.isEmpty()) return null;
        LocalDate startDay = day(start), endDay = day(end);
        if (endDay.isBefore(startDay)) throw new ApiError(400, "The end date is before the start date");
        JsonObject booking = obj("start_on", startDay.format(DAY), "end_on", endDay.format(DAY), "per_hour", startTime != null);
        if (startTime != null) {
            LocalDateTime from = LocalDateTime.parse(startDay.format(DAY) + "T" + startTime);
            LocalDateTime till = LocalDateTime.parse(endDay.format(DAY) + "T" + endTime);
            if (!till.isAfter(from)) throw new ApiError(400, "The end time must be after the start time");
            booking.addProperty("start_time", ISO.format(from.toInstant(ZoneOffset.UTC)));
            booking.addProperty("end_time", ISO.format(till.toInstant(ZoneOffset.UTC)));
            booking.addProperty("start_time_hour", from.getHour());
            booking.addProperty("end_time_hour", till.getHour());
        }
        return booking;
    }

    /** Whether the requested booking meets a blocked day, a booked day or booked hours. */
    boolean isAvailable(JsonObject listing, JsonObject booking) {
        List<String> taken = new ArrayList<>(bookedDays(str(listing, "listing_id")));
        array(listing, "listing_blockdates").forEach(blocked -> taken.add(str(blocked.getAsJsonObject(), "date")));
        if (!flag(booking, "per_hour")) {
            for (LocalDate d : daysOf(booking, str(listing, "unit_type"))) if (taken.contains(d.format(DAY))) return false;
            for (JsonObject other : activeBookings(str(listing, "listing_id"))) {
                JsonObject held = other.getAsJsonObject("booking");
                if (flag(held, "per_hour") && !day(str(held, "start_on")).isBefore(day(str(booking, "start_on")))
                        && !day(str(held, "start_on")).isAfter(day(str(booking, "end_on")))) return false;
            }
            return true;
        }
        if (taken.contains(str(booking, "start_on"))) return false;
        Instant from = Instant.parse(str(booking, "start_time")), till = Instant.parse(str(booking, "end_time"));
        for (JsonObject other : activeBookings(str(listing, "listing_id"))) {
            JsonObject held = other.getAsJsonObject("booking");
            if (!flag(held, "per_hour")) continue;
            Instant heldFrom = Instant.parse(str(held, "start_time")), heldTill = Instant.parse(str(held, "end_time"));
            if (from.isBefore(heldTill) && heldFrom.isBefore(till)) return false;
        }
        return true;
    }

    /**
     * The priced booking: units (days, nights, hours, weeks, months) of the listing's unit, the
     * unit price and the subtotal in cents, with the formula that the app shows.
     */
    JsonObject price(JsonObject listing, JsonObject booking, int quantity) {
        String unitType = str(listing, "unit_type", "");
        double unitPrice = number(listing, "price_float", 0);
        String unit = unitType;
        if ("dateTime".equals(unitType)) {
            unit = str(listing, "datetime_combination_pricing_unit", "Day");
            for (JsonElement element : array(listing, "listing_datetime_prices")) {
                if (unit.equalsIgnoreCase(str(element.getAsJsonObject(), "unit"))) unitPrice = number(element.getAsJsonObject(), "price_float", 0);
            }
        }
        int units = 1;
        if (booking != null) {
            long days = ChronoUnit.DAYS.between(day(str(booking, "start_on")), day(str(booking, "end_on")));
            switch (unit.toLowerCase(Locale.ROOT)) {
                case "day": units = (int) days + 1; break;
                case "night": units = (int) Math.max(1, days); break;
                case "week": units = (int) Math.max(1, (days + 1 + 6) / 7); break;
                case "month": units = (int) Math.max(1, (days + 1 + 29) / 30); break;
                case "hour":
                    units = flag(booking, "per_hour") ? (int) Math.max(1, ChronoUnit.HOURS.between(Instant.parse(str(booking, "start_time")),
                            Instant.parse(str(booking, "end_time")))) : (int) (days + 1) * 24;
                    break;
                default: units = 1; break;
            }
        }
        long cents = Math.round(unitPrice * 100) * units * quantity;
        String formula = String.format(Locale.ENGLISH, "%s%.2f x %d %s%s", str(communityOf(listing).getAsJsonObject("app_config"), "currency_symbol", ""),
                unitPrice, units, unit.toLowerCase(Locale.ROOT), units == 1 ? "" : "s") + (quantity > 1 ? " x " + quantity : "");
        return obj("units", units, "unit", unit, "unit_price", unitPrice, "cents", cents, "formula", formula);
    }

    /** get_datetime_price_app: the price of the chosen range; valid false when it meets taken days. */
    private JsonElement dateTimePrice(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        JsonObject booking = requestedBooking(params);
        if (booking == null) throw new ApiError(400, "Please select the booking dates");
        int quantity = Math.max(1, intParam(params, "quantity", 1));
        JsonObject priced = price(listing, booking, quantity);
        JsonObject promo = autoPromo(listing, person, priced.get("cents").getAsLong());
        // the model's price is a whole number of currency units
        return obj("price", Math.round(priced.get("cents").getAsLong() / 100.0), "formula_string", str(priced, "formula"),
                "valid", isAvailable(listing, booking), "auto_apply_promos", promo);
    }

    /** The promos that apply to the listing (on the given day, when one is given). */
    List<JsonObject> promosFor(JsonObject listing, LocalDate onDay) {
        List<JsonObject> result = new ArrayList<>();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement element : array(state, "promos")) {
            JsonObject promo = element.getAsJsonObject();
            if (!str(promo, "community_id", "").equals(str(listing, "community_id"))) continue;
            JsonArray listings = array(promo, "listing_ids");
            boolean applies = listings.size() == 0;
            for (JsonElement id : listings) if (id.getAsString().equals(str(listing, "listing_id"))) applies = true;
            LocalDate from = str(promo, "valid_from") == null ? null : day(str(promo, "valid_from"));
            LocalDate until = str(promo, "valid_until") == null ? null : day(str(promo, "valid_until"));
            if (from != null && today.isBefore(from) || until != null && today.isAfter(until)) applies = false;
            if (onDay != null && (from != null && onDay.isBefore(from) || until != null && onDay.isAfter(until))) applies = false;
            if (applies) result.add(promo);
        }
        return result;
    }

    /** The discount in cents that the promo gives on an amount in cents. */
    static long discount(JsonObject promo, long cents) {
        if (cents < Math.round(number(promo, "min_amount", 0) * 100)) return 0;
        long off = "percent".equals(str(promo, "type")) ? Math.round(cents * number(promo, "value", 0) / 100.0) : integer(promo, "value", 0);
        return Math.min(off, cents);
    }

    /** The promo applied by itself (auto_apply), once per person, as {promo_code, discount_applied}; else null. */
    JsonObject autoPromo(JsonObject listing, JsonObject person, long cents) {
        for (JsonObject promo : promosFor(listing, null)) {
            if (!flag(promo, "auto_apply") || usedPromo(promo, person)) continue;
            long off = discount(promo, cents);
            if (off > 0) return obj("promo_code", str(promo, "promo_code"), "discount_applied", (double) off);
        }
        return null;
    }

    boolean usedPromo(JsonObject promo, JsonObject person) {
        for (JsonElement element : array(state, "transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            if (str(promo, "promo_code").equalsIgnoreCase(str(transaction, "promo_code", "")) && id(person).equals(str(transaction, "buyer_id"))
                    && flag(promo, "once_per_person") && !"initiated".equals(str(transaction, "current_state"))) return true;
        }
        return false;
    }

    /** get_auto_apply: the promo that applies by itself to amount (in currency units), or null. */
    private JsonElement autoApplyPromo(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        long cents = Math.round(Double.parseDouble(params.getOrDefault("amount", "0").isEmpty() ? "0" : params.get("amount")) * 100);
        return autoPromo(listing, person, cents);
    }

    /** get_promos: the codes that apply to the listing (on start_on when sent): [{promo_code, description}]. */
    private JsonElement promos(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        JsonObject booking = requestedBooking(params);
        JsonArray result = new JsonArray();
        for (JsonObject promo : promosFor(listing, booking == null ? null : day(str(booking, "start_on")))) {
            if (flag(promo, "auto_apply") || usedPromo(promo, person)) continue;
            result.add(obj("promo_code", str(promo, "promo_code"), "description", str(promo, "description")));
        }
        return result;
    }

    /** The promo of that code for the listing and amount (cents), or an error the app shows. */
    JsonObject promoFor(JsonObject listing, JsonObject person, String code, JsonObject booking, long cents) {
        JsonObject known = null;
        for (JsonElement element : array(state, "promos")) {
            if (code.equalsIgnoreCase(str(element.getAsJsonObject(), "promo_code"))) known = element.getAsJsonObject();
        }
        if (known == null) throw new ApiError(404, "This promo code is not valid");
        if (!promosFor(listing, booking == null ? null : day(str(booking, "start_on"))).contains(known)) {
            throw new ApiError(400, "This promo code does not apply to this listing");
        }
        if (usedPromo(known, person)) throw new ApiError(400, "You have already used this promo code");
        if (discount(known, cents) == 0) {
            throw new ApiError(400, "This promo code needs an order of at least " + String.format(Locale.ENGLISH, "%.2f", number(known, "min_amount", 0)));
        }
        return known;
    }

    /** apply_promo: {promo_code, discount_applied (cents)} for the amount (in currency units). */
    private JsonElement applyPromo(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        long cents = Math.round(Double.parseDouble(required(params, "amount")) * 100);
        JsonObject promo = promoFor(listing, person, required(params, "promo_code"), requestedBooking(params), cents);
        message = "Promo code applied";
        return obj("promo_code", str(promo, "promo_code"), "discount_applied", (double) discount(promo, cents));
    }

    /** The place whose description holds the address (case-insensitive), or null. */
    JsonObject placeFor(String address) {
        String wanted = address.trim().toLowerCase(Locale.ROOT);
        for (JsonElement element : array(state, "places")) {
            JsonObject place = element.getAsJsonObject();
            String description = str(place, "formatted_address", "").toLowerCase(Locale.ROOT);
            if (description.contains(wanted) || wanted.contains(str(place, "name", "").toLowerCase(Locale.ROOT))) return place;
        }
        return null;
    }

    /** tookan_delivery_charge: base plus per-km charge from the listing to the address, as a plain number. */
    private JsonElement tookanDeliveryCharge(Map<String, String> params) {
        session(params);
        JsonObject listing = listing(params);
        JsonObject place = placeFor(required(params, "delivery_address"));
        if (place == null) throw new ApiError(400, "We could not find this address, please check it");
        JsonObject delivery = community(params).getAsJsonObject("delivery");
        JsonObject location = listing.getAsJsonObject("location");
        double km = distanceKm(number(location, "latitude", 0), number(location, "longitude", 0), number(place, "lat", 0), number(place, "lng", 0));
        if (km > number(delivery, "max_km", 100)) throw new ApiError(400, "This address is too far away for delivery");
        return new JsonPrimitive(Math.round((number(delivery, "base", 0) + number(delivery, "per_km", 0) * km) * 100) / 100.0);
    }

    /** checkout: places an order without online payment, or completes a paid one (is_payment_done). */
    private JsonElement checkout(Map<String, String> params) {
        JsonObject person = session(params);
        if (truthy(params.get("is_payment_done"))) {
            JsonObject transaction = transactionOfConversation(required(params, "conversation_id"));
            if (!id(person).equals(str(transaction, "buyer_id"))) throw new ApiError(403, "This order is not yours");
            if (!"initiated".equals(str(transaction, "current_state"))) throw new ApiError(400, "This order has already been placed");
            if (!flag(transaction, "paid")) throw new ApiError(402, "The payment has not been completed");
            if ("razorpay".equals(str(transaction, "payment_gateway")) && !flag(transaction, "payment_verified")) {
                throw new ApiError(402, "The payment has not been verified");
            }
            JsonObject listing = listingById(str(transaction, "listing_id"));
            if (listing != null && transaction.has("booking") && transaction.get("booking").isJsonObject()
                    && !isAvailable(listing, transaction.getAsJsonObject("booking"))) {
                throw new ApiError(409, "Those dates have just been booked by someone else");
            }
            moveTo(transaction, "preauthorized");
            if ("escrow".equals(str(transaction, "payment_gateway"))) transaction.addProperty("escrow_step", 1);
            message = "Your order has been placed";
            return obj("conversation_id", str(transaction, "conversation_id"), "tranx_link", "");
        }
        JsonObject listing = listing(params);
        if ("preauthorize".equals(str(listing, "payment_process"))) throw new ApiError(400, "Please select a payment method");
        JsonObject transaction = newTransaction(person, listing, params, "none", "free");
        message = "Your request has been sent";
        return obj("conversation_id", str(transaction, "conversation_id"), "tranx_link", "");
    }

    /** cashon_order: an order paid in cash on delivery; it waits for the seller to accept it. */
    private JsonElement cashOnOrder(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        requireGateway(listing, "cashon_order_in_use", "Cash on delivery");
        JsonObject transaction = newTransaction(person, listing, params, "cashon", "preauthorized");
        message = "Your order has been placed";
        return obj("conversation_id", str(transaction, "conversation_id"), "tranx_link", "");
    }

    /** generate_token: an unpaid order for a card gateway (stripe, PAYPAL, peach, kanoo, fac) and its payment page. */
    private JsonElement generateToken(Map<String, String> params) {
        session(params);
        String gateway = required(params, "payment_gateway");
        String flagKey = gateway.toLowerCase(Locale.ROOT) + "_in_use";
        if (!List.of("stripe", "paypal", "peach", "kanoo", "fac").contains(gateway.toLowerCase(Locale.ROOT))) {
            throw new ApiError(400, "Unknown payment method " + gateway);
        }
        return unpaidOrder(params, gateway, flagKey, gateway.equals("PAYPAL") ? "PayPal" : gateway.substring(0, 1).toUpperCase(Locale.ROOT) + gateway.substring(1));
    }

    /** razorpay_link: an unpaid order paid through Razorpay, and its payment page. */
    private JsonElement razorpayLink(Map<String, String> params) {
        return unpaidOrder(params, "razorpay", "razorpay_in_use", "Razorpay");
    }

    /** create_escrow_transactions: an unpaid order paid into escrow, and its payment page. */
    private JsonElement escrowTransaction(Map<String, String> params) {
        return unpaidOrder(params, "escrow", "escrow_in_use", "Escrow");
    }

    private JsonElement unpaidOrder(Map<String, String> params, String gateway, String flagKey, String name) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        requireGateway(listing, flagKey, name);
        JsonObject transaction = newTransaction(person, listing, params, gateway, "initiated");
        transaction.addProperty("paid", false);
        return obj("tranx_link", url() + "en/app_pages/payment?conversation_id=" + str(transaction, "conversation_id"),
                "conversation_id", str(transaction, "conversation_id"));
    }

    private void requireGateway(JsonObject listing, String flagKey, String name) {
        if (!flag(present(listing, null), flagKey)) throw new ApiError(400, name + " is not available for this listing");
    }

    /**
     * The payment page of an unpaid order (tranx_link). With pay=1 the payment is made and the page
     * goes on to the gateway's success address; a paid order goes there at once; an unpaid one
     * without pay=1 goes to payment_cancel.
     */
    private Raw paymentPage(Map<String, String> params) {
        JsonObject transaction = transactionOfConversation(params.getOrDefault("conversation_id", ""));
        String conversationId = str(transaction, "conversation_id");
        if (!flag(transaction, "paid") && "1".equals(params.get("pay"))) {
            if (!"initiated".equals(str(transaction, "current_state"))) return Raw.redirect(url() + "en/app_pages/payment_cancel?conversation_id=" + conversationId);
            transaction.addProperty("paid", true);
            transaction.addProperty("payment_order_id", "order_" + newToken().substring(0, 14));
            transaction.addProperty("payment_id", "pay_" + newToken().substring(0, 14));
        }
        if (!flag(transaction, "paid")) return Raw.redirect(url() + "en/app_pages/payment_cancel?conversation_id=" + conversationId);
        String order = str(transaction, "payment_order_id"), payment = str(transaction, "payment_id");
        switch (str(transaction, "payment_gateway")) {
            case "razorpay":
                return Raw.redirect(url() + "en/app_pages/razorpay_payment_success?razorpay_payment_id=" + payment
                        + "&razorpay_order_id=" + order + "&razorpay_signature=" + razorpaySignature(transaction));
            case "peach":
            case "kanoo":
            case "fac":
                String gateway = str(transaction, "payment_gateway");
                return Raw.redirect(url() + "en/app_pages/payment_success?" + gateway + "_payment_callback=1&" + gateway + "_order_id=" + order);
            default:
                // The app goes from this page straight to the order (no checkout call): the gateway's payment places it.
                if ("initiated".equals(str(transaction, "current_state"))) {
                    moveTo(transaction, "preauthorized");
                    if ("escrow".equals(str(transaction, "payment_gateway"))) transaction.addProperty("escrow_step", 1);
                }
                return Raw.redirect(url() + "en/app_pages/payment_success?transaction_id=" + str(transaction, "transaction_id"));
        }
    }

    String razorpaySignature(JsonObject transaction) {
        String secret = str(communityOf(transaction).getAsJsonObject("payments"), "razorpay_secret", "razorpay-secret");
        return hmac("HmacSHA256", secret, str(transaction, "payment_order_id") + "|" + str(transaction, "payment_id"), true);
    }

    /** razorpay_payment: checks the signature that the payment page handed back. */
    private JsonElement razorpayPayment(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = transactionOfConversation(required(params, "conversation_id"));
        if (!id(person).equals(str(transaction, "buyer_id"))) throw new ApiError(403, "This order is not yours");
        if (!flag(transaction, "paid") || !required(params, "razorpay_payment_id").equals(str(transaction, "payment_id"))
                || !required(params, "razorpay_order_id").equals(str(transaction, "payment_order_id"))
                || !required(params, "razorpay_signature").equals(razorpaySignature(transaction))) {
            throw new ApiError(400, "The payment could not be verified");
        }
        transaction.addProperty("payment_verified", true);
        message = "Payment verified";
        return obj("conversation_id", str(transaction, "conversation_id"));
    }

    JsonObject listingById(String listingId) {
        for (JsonElement element : array(state, "listings")) {
            if (str(element.getAsJsonObject(), "listing_id").equals(listingId)) return element.getAsJsonObject();
        }
        return null;
    }

    /**
     * A new order of the listing by the person, priced here from the listing (the app's amount is
     * only a display): quantity, dates (checked free), delivery and shipping address, checkout
     * fields, promo code, deposit and commission, with its conversation between buyer and seller.
     */
    JsonObject newTransaction(JsonObject buyer, JsonObject listing, Map<String, String> params, String gateway, String firstState) {
        if (!isOpen(listing)) throw new ApiError(400, "This listing has been closed");
        if (id(buyer).equals(str(listing, "author_id"))) throw new ApiError(400, "You cannot book your own listing");
        JsonObject community = communityOf(listing);
        JsonObject config = community.getAsJsonObject("app_config");
        int items = Math.max(1, intParam(params, "quantity", 1));
        if (flag(listing, "inventory_enabled") && items > integer(listing, "available_quantity", 1)) {
            throw new ApiError(400, "Only " + integer(listing, "available_quantity", 1) + " left in stock");
        }
        String unitType = str(listing, "unit_type", "");
        boolean datePriced = List.of("day", "night", "dateTime").contains(unitType) || params.containsKey("dateRangeForDateTime");
        JsonObject booking = datePriced ? requestedBooking(params) : null;
        if (datePriced && booking == null) throw new ApiError(400, "Please select the booking dates");
        if (booking != null && !isAvailable(listing, booking)) throw new ApiError(409, "Those dates are not available");
        JsonObject priced = price(listing, booking, items);
        long subtotal = priced.get("cents").getAsLong();
        String delivery = params.getOrDefault("delivery_method", "");
        JsonObject address = null;
        double shippingCents = 0;
        if (delivery.equals("delivery")) {
            if (!flag(listing, "shipping_enabled")) throw new ApiError(400, "This listing cannot be delivered");
            JsonElement sent = jsonParam(params, "shipping_address");
            if (sent != null && sent.isJsonObject()) {
                address = sent.getAsJsonObject();
                for (String key : new String[]{"name", "street1", "city", "country"}) {
                    if (str(address, key, "").trim().isEmpty()) throw new ApiError(400, "Please enter the shipping address");
                }
                for (String key : new String[]{"name", "phone", "street1", "street2", "country", "country_code", "city", "state_or_province", "postal_code"}) {
                    if (!address.has(key)) address.addProperty(key, "");
                }
            } else if (params.getOrDefault("delivery_address", "").isEmpty()) {
                throw new ApiError(400, "Please enter the shipping address");
            }
            shippingCents = number(listing, "shipping_price_cents", 0) + number(listing, "shipping_price_additional_cents", 0) * (items - 1);
        }
        JsonArray fields = new JsonArray();
        JsonElement sentFields = jsonParam(params, "checkout_fields");
        if (sentFields != null && sentFields.isJsonArray()) fields = sentFields.getAsJsonArray();
        for (JsonElement element : fields) {
            JsonObject field = element.getAsJsonObject();
            array(field, "transaction_checkout_field_selections");
            if (!field.has("value")) field.addProperty("value", "");
        }
        for (JsonElement element : array(config, "checkout_fields")) {
            JsonObject wanted = element.getAsJsonObject();
            if (!flag(wanted, "is_required") || flag(wanted, "is_deleted")) continue;
            boolean given = false;
            for (JsonElement field : fields) {
                if (str(wanted, "title", "").equals(str(field.getAsJsonObject(), "title")) && !str(field.getAsJsonObject(), "value", "").isEmpty()) given = true;
            }
            if (!given) throw new ApiError(400, str(wanted, "title") + " is required");
        }
        String code = params.getOrDefault("promo_code", "").trim();
        long off = 0;
        if (!code.isEmpty()) {
            off = discount(promoFor(listing, buyer, code, booking, subtotal), subtotal);
        }
        int transactionId = nextId("transactions", "transaction_id");
        int conversationId = nextId("conversations", "id");
        boolean forDays = booking != null && !flag(booking, "per_hour") && !"dateTime".equals(unitType);
        if (booking != null) {
            booking.addProperty("id", transactionId);
            booking.addProperty("unit", str(priced, "unit"));
            if ("day".equals(str(priced, "unit"))) booking.addProperty("end_on", day(str(booking, "end_on")).plusDays(1).format(DAY));
        }
        String created = now();
        JsonObject transaction = obj("transaction_id", transactionId, "conversation_id", conversationId,
                "community_id", integer(listing, "community_id", 0), "listing_id", integer(listing, "listing_id", 0),
                "buyer_id", id(buyer), "seller_id", str(listing, "author_id"), "current_state", firstState,
                "payment_gateway", gateway, "payment_process", str(listing, "payment_process", "none"),
                "title", str(listing, "title"), "listing_images", array(listing, "listing_images").deepCopy(),
                "unit_type", unitType.isEmpty() ? null : unitType, "unit_type_text", str(listing, "unit_type_text", ""),
                "unit_name", str(listing, "unit_name", ""), "price_enabled", flag(listing, "price_enabled"),
                "price_float", number(priced, "unit_price", 0), "currency", str(listing, "currency", "USD"),
                "quantity", forDays ? priced.get("units").getAsInt() * items : items, "item_quantity", items,
                "booking", booking, "pickup_enabled", flag(listing, "pickup_enabled"), "shipping_enabled", flag(listing, "shipping_enabled"),
                "delivery_method", delivery, "shipping_address", address,
                "shipping_price_cents", delivery.equals("delivery") ? shippingCents : null,
                "tookan_delivery_charge", params.containsKey("tookan_delivery_charge") ? params.get("tookan_delivery_charge") : null,
                "promo_code", code.isEmpty() ? null : code.toUpperCase(Locale.ROOT), "discount_applied", off,
                "security_deposit", integer(listing, "security_deposit", 0),
                "commission_price", Math.round(subtotal * number(community, "commission_percent", 0) / 100.0),
                "transaction_checkout_fields", fields, "transaction_taxes", new JsonArray(), "feedbacks", new JsonObject(),
                "created_at", created, "updated_at", created, "transitions", strings(List.of(firstState)));
        if ("dateTime".equals(unitType)) {
            transaction.addProperty("date_time_subtotal", subtotal);
            transaction.addProperty("date_time_subtotal_formula", str(priced, "formula"));
        }
        array(state, "transactions").add(transaction);
        array(state, "conversations").add(obj("id", conversationId, "community_id", integer(listing, "community_id", 0),
                "listing_id", integer(listing, "listing_id", 0), "participants", strings(List.of(id(buyer), str(listing, "author_id"))),
                "transaction_id", transactionId, "starting_page", "payment", "read_by", strings(List.of(id(buyer))),
                "messages", new JsonArray(), "created_at", created));
        return transaction;
    }

    // ---- orders

    JsonObject transactionOfConversation(String conversationId) {
        for (JsonElement element : array(state, "transactions")) {
            if (str(element.getAsJsonObject(), "conversation_id", "").equals(conversationId)) return element.getAsJsonObject();
        }
        throw new ApiError(404, "There is no order in this conversation");
    }

    JsonObject transaction(String transactionId) {
        for (JsonElement element : array(state, "transactions")) {
            if (str(element.getAsJsonObject(), "transaction_id", "").equals(transactionId)) return element.getAsJsonObject();
        }
        throw new ApiError(404, "This order does not exist");
    }

    /** The order named by id (its conversation, as the order screen sends) or by transaction_id. */
    JsonObject order(Map<String, String> params) {
        if (!params.getOrDefault("id", "").isEmpty()) return transactionOfConversation(params.get("id"));
        return transaction(required(params, "transaction_id"));
    }

    static void participant(JsonObject person, JsonObject transaction) {
        if (!id(person).equals(str(transaction, "buyer_id")) && !id(person).equals(str(transaction, "seller_id")) && !isAdmin(person)) {
            throw new ApiError(403, "This order is not yours");
        }
    }

    static boolean isSeller(JsonObject person, JsonObject transaction) {
        return id(person).equals(str(transaction, "seller_id"));
    }

    static boolean isBuyer(JsonObject person, JsonObject transaction) {
        return id(person).equals(str(transaction, "buyer_id"));
    }

    void moveTo(JsonObject transaction, String newState) {
        transaction.addProperty("current_state", newState);
        transaction.addProperty("updated_at", now());
        array(transaction, "transitions").add(newState);
    }

    /** The person's feedback on the order: {given, grade, text}, or null while not settled. */
    static JsonObject feedbackOf(JsonObject transaction, String personId) {
        JsonObject feedbacks = transaction.has("feedbacks") ? transaction.getAsJsonObject("feedbacks") : new JsonObject();
        return feedbacks.has(personId) ? feedbacks.getAsJsonObject(personId) : null;
    }

    static void recordFeedback(JsonObject transaction, String personId, boolean given, int grade, String text) {
        if (!transaction.has("feedbacks")) transaction.add("feedbacks", new JsonObject());
        transaction.getAsJsonObject("feedbacks").add(personId, obj("given", given, "grade", grade, "text", text, "at", now()));
    }

    static boolean firstStepDone(JsonObject transaction, JsonObject viewer) {
        return !isSeller(viewer, transaction) || integer(transaction, "security_deposit", 0) <= 0 || transaction.has("deposit_feedback");
    }

    /** The buttons the order screen shows this viewer (0 none, 1 accept/reject, 2 complete/dispute, 3 feedback, 4-10 escrow). */
    int buttons(JsonObject transaction, JsonObject viewer) {
        String current = str(transaction, "current_state");
        boolean seller = isSeller(viewer, transaction), buyer = isBuyer(viewer, transaction);
        if ("escrow".equals(str(transaction, "payment_gateway"))) {
            switch (integer(transaction, "escrow_step", 1)) {
                case 1: return seller && "preauthorized".equals(current) ? 4 : 0;
                case 2: return buyer ? (flag(transaction, "escrow_agreed") ? 6 : 5) : 0;
                case 3:
                    String stage = str(transaction, "escrow_stage", "shipping");
                    if (stage.equals("shipping")) return seller ? 7 : 0;
                    if (stage.equals("shipped")) return buyer ? 8 : 0;
                    return buyer ? 9 : 0;
                default: return 10;
            }
        }
        if ("preauthorized".equals(current)) return seller ? 1 : 0;
        if ("paid".equals(current)) return buyer ? 2 : 0;
        if (("confirmed".equals(current) || "canceled".equals(current)) && (seller || buyer)) {
            return feedbackOf(transaction, id(viewer)) == null ? 3 : 0;
        }
        return 0;
    }

    /** The order's status lines for this viewer, first the state and then what comes next. */
    List<String> statuses(JsonObject transaction, JsonObject viewer) {
        String sellerName = str(personShort(str(transaction, "seller_id")), "displayed_name");
        String buyerName = str(personShort(str(transaction, "buyer_id")), "displayed_name");
        boolean seller = isSeller(viewer, transaction);
        String other = seller ? buyerName : sellerName;
        boolean cash = "cashon".equals(str(transaction, "payment_gateway"));
        List<String> lines = new ArrayList<>();
        if ("escrow".equals(str(transaction, "payment_gateway"))) return escrowStatuses(transaction, seller, other);
        switch (str(transaction, "current_state")) {
            case "initiated":
                lines.add("Waiting for the payment");
                break;
            case "free":
                lines.add(seller ? "Request from " + buyerName : "Request sent to " + sellerName);
                break;
            case "preauthorized":
                lines.add(cash ? "Cash on delivery order placed" : "Payment authorized");
                lines.add(seller ? "Accept the request to confirm the order" : "Waiting for " + sellerName + " to accept the request");
                break;
            case "rejected":
                lines.add("Request declined by " + (seller ? "you" : sellerName));
                break;
            case "paid":
                lines.add(cash ? "Order accepted" : "Request accepted, payment received");
                lines.add(seller ? "Waiting for " + buyerName + " to mark the order completed" : "Mark the order completed once you have received it");
                break;
            case "confirmed":
            case "canceled":
                String reason = str(transaction, "cancel_reason");
                lines.add("confirmed".equals(str(transaction, "current_state")) ? "Order completed"
                        : "Order canceled" + (reason == null || reason.isEmpty() ? "" : ": " + reason));
                JsonObject mine = feedbackOf(transaction, id(viewer));
                lines.add(mine == null ? "Give feedback to " + other : flag(mine, "given") ? "You gave feedback" : "You skipped the feedback");
                JsonObject theirs = feedbackOf(transaction, seller ? str(transaction, "buyer_id") : str(transaction, "seller_id"));
                if (theirs != null && flag(theirs, "given")) lines.add(other + " gave feedback");
                break;
            default:
                lines.add(str(transaction, "current_state"));
                break;
        }
        return lines;
    }

    private List<String> escrowStatuses(JsonObject transaction, boolean seller, String other) {
        List<String> lines = new ArrayList<>();
        String current = str(transaction, "current_state");
        switch (integer(transaction, "escrow_step", 1)) {
            case 1:
                lines.add("Escrow agreement started");
                lines.add("rejected".equals(current) ? "The offer was rejected"
                        : seller ? "Accept or reject the offer" : "Waiting for " + other + " to accept the offer");
                break;
            case 2:
                lines.add("Offer accepted");
                lines.add(seller ? "Waiting for " + other + " to pay into escrow" : "Pay into escrow by wire transfer");
                break;
            case 3:
                lines.add("Payment received by escrow");
                String stage = str(transaction, "escrow_stage", "shipping");
                if (stage.equals("shipping")) lines.add(seller ? "Ship the items and confirm it" : "Waiting for " + other + " to ship the items");
                else if (stage.equals("shipped")) lines.add(seller ? "Waiting for " + other + " to receive the items" : "Mark the items as received");
                else lines.add(seller ? "Waiting for " + other + " to inspect the items" : "Accept or reject the items");
                break;
            default:
                lines.add("confirmed".equals(current) ? "Items accepted, payment released" : "Items rejected, payment refunded");
                String method = str(transaction, "disbursement_method");
                lines.add(method == null ? (seller ? "Choose how you want to be paid" : "Waiting for the disbursement")
                        : "Disbursement method saved");
                break;
        }
        return lines;
    }

    /** orderDetails: the order of the conversation as the order screen reads it (OrderSummaryModel). */
    private JsonElement orderDetails(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = transactionOfConversation(required(params, "conversation_id"));
        participant(person, transaction);
        return orderSummary(transaction, person);
    }

    JsonObject orderSummary(JsonObject transaction, JsonObject viewer) {
        JsonObject community = communityOf(transaction);
        boolean seller = isSeller(viewer, transaction);
        String current = str(transaction, "current_state");
        JsonObject buyer = personBy("person_id", str(transaction, "buyer_id"));
        JsonObject summary = obj("transaction_id", integer(transaction, "transaction_id", 0),
                "community_id", integer(transaction, "community_id", 0), "listing_id", integer(transaction, "listing_id", 0),
                "title", str(transaction, "title"), "listing_images", array(transaction, "listing_images"),
                "person", personShort(str(transaction, "seller_id")),
                "other_party", personShort(seller ? str(transaction, "buyer_id") : str(transaction, "seller_id")),
                "current_state", current, "payment_gateway", str(transaction, "payment_gateway"),
                "payment_process", str(transaction, "payment_process"),
                "conversation_statuses", strings(statuses(transaction, viewer)), "conversation_btns", buttons(transaction, viewer),
                "show_cancellation_btn", !"escrow".equals(str(transaction, "payment_gateway"))
                        && List.of("preauthorized", "paid", "free").contains(current) && (seller || isBuyer(viewer, transaction)),
                "price_enabled", flag(transaction, "price_enabled"), "price_float", number(transaction, "price_float", 0),
                "price_cents", Math.round(number(transaction, "price_float", 0) * 100), "currency", str(transaction, "currency"),
                "unit_type", str(transaction, "unit_type"), "unit_type_text", str(transaction, "unit_type_text"),
                "unit_name", str(transaction, "unit_name"), "quantity", integer(transaction, "quantity", 1),
                "booking", transaction.get("booking"), "pickup_enabled", flag(transaction, "pickup_enabled"),
                "shipping_enabled", flag(transaction, "shipping_enabled"), "shipping_address", transaction.get("shipping_address"),
                "shipping_price_cents", transaction.get("shipping_price_cents"), "tookan_delivery_charge", transaction.get("tookan_delivery_charge"),
                "promo_code", transaction.get("promo_code"), "discount_applied", integer(transaction, "discount_applied", 0),
                "security_deposit", integer(transaction, "security_deposit", 0), "commission_price", integer(transaction, "commission_price", 0),
                "is_buyer_admin", isAdmin(buyer), "is_feedback_first_step_done", firstStepDone(transaction, viewer),
                "transaction_checkout_fields", array(transaction, "transaction_checkout_fields"),
                "transaction_taxes", array(transaction, "transaction_taxes"), "updated_at", str(transaction, "updated_at"),
                "activated_cancellation_policy", community.get("cancellation_policy"),
                "cancellation_reasons", community.get("cancellation_reasons"));
        if (transaction.has("date_time_subtotal")) {
            summary.addProperty("date_time_subtotal", integer(transaction, "date_time_subtotal", 0));
            summary.addProperty("date_time_subtotal_formula", str(transaction, "date_time_subtotal_formula"));
        }
        if ("escrow".equals(str(transaction, "payment_gateway"))) {
            JsonObject sellerPerson = personBy("person_id", str(transaction, "seller_id"));
            JsonArray available = new JsonArray();
            JsonArray saved = new JsonArray();
            double payout = (integer(transaction, "quantity", 1) * number(transaction, "price_float", 0) * 100
                    - integer(transaction, "commission_price", 0)) / 100.0;
            if (sellerPerson != null) {
                for (JsonElement method : array(sellerPerson, "saved_disbursements")) {
                    available.add(obj("type", str(method.getAsJsonObject(), "type"), "total", payout));
                    if (seller) saved.add(method);
                }
            }
            summary.add("escrow_details", obj("escrow_redirect_link", str(community.getAsJsonObject("payments"), "escrow_link", "")
                            + "?transaction_id=" + str(transaction, "transaction_id"),
                    "seller_verified", flag(sellerPerson, "escrow_verified"), "transaction_step", integer(transaction, "escrow_step", 1),
                    "available_disbursements", available, "saved_disbursements", saved));
        }
        return summary;
    }

    /** accept_reject_payment: the seller accepts (status paid) or declines (rejected) a placed order. */
    private JsonElement acceptRejectPayment(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = order(params);
        if (!isSeller(person, transaction)) throw new ApiError(403, "Only the seller can accept or reject this request");
        if (!"preauthorized".equals(str(transaction, "current_state"))) throw new ApiError(400, "This request has already been answered");
        String status = required(params, "status");
        if (status.equals("paid")) {
            JsonObject listing = listingById(str(transaction, "listing_id"));
            if (listing != null && flag(listing, "inventory_enabled")) {
                int left = integer(listing, "available_quantity", 0) - integer(transaction, "item_quantity", 1);
                if (left < 0) throw new ApiError(400, "Not enough items left in stock");
                listing.addProperty("available_quantity", left);
            }
            moveTo(transaction, "paid");
            message = "Request accepted";
        } else if (status.equals("rejected")) {
            moveTo(transaction, "rejected");
            message = "Request rejected";
        } else {
            throw new ApiError(400, "Unknown status " + status);
        }
        if (!params.getOrDefault("message", "").trim().isEmpty()) {
            addMessage(conversation(str(transaction, "conversation_id")), person, params.get("message").trim());
        }
        return orderSummary(transaction, person);
    }

    /**
     * mark_as_complete_dispute: the buyer of a paid order marks it completed (status confirmed) or
     * disputes it (canceled), with feedback (feedback 1: grade and text); on a completed or
     * canceled order it is the feedback step of either party.
     */
    private JsonElement markAsCompleteDispute(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = order(params);
        participant(person, transaction);
        String current = str(transaction, "current_state");
        if ("paid".equals(current)) {
            if (!isBuyer(person, transaction)) throw new ApiError(403, "Only the buyer can complete this order");
            String status = required(params, "status");
            if (!status.equals("confirmed") && !status.equals("canceled")) throw new ApiError(400, "Unknown status " + status);
            moveTo(transaction, status);
            message = status.equals("confirmed") ? "Order marked as completed" : "Order disputed";
            if ("1".equals(params.get("feedback"))) giveFeedback(transaction, person, params);
        } else if ("confirmed".equals(current) || "canceled".equals(current)) {
            settleFeedback(transaction, person, params);
        } else {
            throw new ApiError(400, "This order cannot be completed yet");
        }
        return orderSummary(transaction, person);
    }

    private void giveFeedback(JsonObject transaction, JsonObject person, Map<String, String> params) {
        int grade = intParam(params, "grade", -1);
        if (grade != 0 && grade != 1) throw new ApiError(400, "Please rate the experience");
        recordFeedback(transaction, id(person), true, grade, params.getOrDefault("text", ""));
    }

    private void settleFeedback(JsonObject transaction, JsonObject person, Map<String, String> params) {
        if (!"confirmed".equals(str(transaction, "current_state")) && !"canceled".equals(str(transaction, "current_state"))) {
            throw new ApiError(400, "Feedback can be given once the order is completed");
        }
        if (feedbackOf(transaction, id(person)) != null) throw new ApiError(400, "You have already given feedback");
        if (!firstStepDone(transaction, person)) throw new ApiError(400, "Please give the security deposit feedback first");
        if ("1".equals(params.get("feedback"))) {
            giveFeedback(transaction, person, params);
            message = "Thank you for your feedback";
        } else {
            recordFeedback(transaction, id(person), false, 0, "");
            message = "Feedback skipped";
        }
    }

    /** feedback: the party gives (feedback 1) or skips (0) feedback on a completed or canceled order. */
    private JsonElement feedback(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = order(params);
        participant(person, transaction);
        settleFeedback(transaction, person, params);
        return orderSummary(transaction, person);
    }

    /**
     * seller_security_feedback: the seller's word on the buyer's security deposit (grade 1 refund,
     * 0 claim: the claim opens a conversation with the marketplace admin).
     */
    private JsonElement sellerSecurityFeedback(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = params.getOrDefault("transaction_id", "").isEmpty() ? order(params) : transaction(params.get("transaction_id"));
        if (!isSeller(person, transaction)) throw new ApiError(403, "Only the seller gives the security deposit feedback");
        if (integer(transaction, "security_deposit", 0) <= 0) throw new ApiError(400, "This order has no security deposit");
        if (!List.of("confirmed", "canceled").contains(str(transaction, "current_state"))) {
            throw new ApiError(400, "The security deposit is settled once the order is completed");
        }
        if (transaction.has("deposit_feedback")) throw new ApiError(400, "You have already given the security deposit feedback");
        int grade = intParam(params, "grade", -1);
        if (grade != 0 && grade != 1) throw new ApiError(400, "Please rate the experience");
        String text = params.getOrDefault("feedback", "");
        transaction.add("deposit_feedback", obj("grade", grade, "text", text, "at", now()));
        transaction.addProperty("deposit_status", grade == 1 ? "refunded" : "claimed");
        if (grade == 0) {
            JsonObject admin = communityAdmin(str(transaction, "community_id"));
            if (admin != null) {
                int conversationId = nextId("conversations", "id");
                JsonObject conversation = obj("id", conversationId, "community_id", integer(transaction, "community_id", 0),
                        "listing_id", integer(transaction, "listing_id", 0), "participants", strings(List.of(id(person), id(admin))),
                        "transaction_id", null, "starting_page", "chat", "read_by", strings(List.of(id(person))),
                        "messages", new JsonArray(), "created_at", now());
                array(state, "conversations").add(conversation);
                addMessage(conversation, person, "Security deposit claim for order " + str(transaction, "transaction_id")
                        + (text.isEmpty() ? "" : ": " + text));
                transaction.addProperty("admin_conversation_id", conversationId);
            }
        }
        message = grade == 1 ? "The security deposit will be refunded" : "The marketplace will review your claim";
        return obj("transaction_id", integer(transaction, "transaction_id", 0), "deposit_status", str(transaction, "deposit_status"));
    }

    JsonObject communityAdmin(String communityId) {
        for (JsonElement element : array(state, "people")) {
            JsonObject person = element.getAsJsonObject();
            if (isAdmin(person) && str(person, "community_id", "").equals(communityId)) return person;
        }
        return null;
    }

    /** The escrow page of an order (escrow_redirect_link): the buyer agrees there, then the order offers the wire transfer. */
    private Raw escrowPage(Map<String, String> params) {
        JsonObject transaction = transaction(params.getOrDefault("transaction_id", ""));
        if (integer(transaction, "escrow_step", 1) == 2) transaction.addProperty("escrow_agreed", true);
        return Raw.text(200, "text/html; charset=utf-8", "<html><body><p>Escrow agreement for " + str(transaction, "title") + "</p></body></html>");
    }

    /** escrow_payment: one step of an escrow order, by the party whose turn it is. */
    private JsonElement escrowPayment(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = transaction(required(params, "transaction_id"));
        participant(person, transaction);
        if (!"escrow".equals(str(transaction, "payment_gateway"))) throw new ApiError(400, "This order is not paid through escrow");
        String request = required(params, "request_type");
        int step = integer(transaction, "escrow_step", 1);
        String stage = str(transaction, "escrow_stage", "shipping");
        boolean seller = isSeller(person, transaction), buyer = isBuyer(person, transaction);
        switch (request) {
            case "seller_accept":
            case "seller_reject":
                if (!seller || step != 1 || !"preauthorized".equals(str(transaction, "current_state"))) throw notYourTurn();
                if (request.equals("seller_accept")) {
                    moveTo(transaction, "accepted");
                    transaction.addProperty("escrow_step", 2);
                } else {
                    moveTo(transaction, "rejected");
                }
                break;
            case "initiate_wire_transfer":
                if (!buyer || step != 2) throw notYourTurn();
                moveTo(transaction, "paid");
                transaction.addProperty("escrow_step", 3);
                transaction.addProperty("escrow_stage", "shipping");
                break;
            case "seller_shipped":
                if (!seller || step != 3 || !stage.equals("shipping")) throw notYourTurn();
                if (!flag(personBy("person_id", id(person)), "escrow_verified")) throw new ApiError(403, "Please verify your escrow account first");
                transaction.addProperty("escrow_stage", "shipped");
                break;
            case "buyer_items_received":
                if (!buyer || step != 3 || !stage.equals("shipped")) throw notYourTurn();
                transaction.addProperty("escrow_stage", "received");
                break;
            case "buyer_items_accepted":
            case "buyer_items_rejected":
                if (!buyer || step != 3 || !stage.equals("received")) throw notYourTurn();
                moveTo(transaction, request.equals("buyer_items_accepted") ? "confirmed" : "canceled");
                transaction.addProperty("escrow_step", 4);
                break;
            case "save_disbursement":
                if (!seller || step != 4) throw notYourTurn();
                String method = required(params, "disbursement_method");
                boolean known = false;
                for (JsonElement saved : array(person, "saved_disbursements")) {
                    if (str(saved.getAsJsonObject(), "id").equals(method)) known = true;
                }
                if (!known) throw new ApiError(400, "Please select a disbursement method");
                transaction.addProperty("disbursement_method", method);
                break;
            default:
                throw new ApiError(400, "Unknown request " + request);
        }
        transaction.addProperty("updated_at", now());
        message = "Updated";
        return orderSummary(transaction, person);
    }

    private static ApiError notYourTurn() {
        return new ApiError(400, "This step is not available now");
    }

    /** cancel_booking: a party cancels a placed or accepted order, with a reason; held items return to stock. */
    private JsonElement cancelBooking(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = transaction(required(params, "id"));
        if (!isBuyer(person, transaction) && !isSeller(person, transaction)) throw new ApiError(403, "This order is not yours");
        String current = str(transaction, "current_state");
        if (!List.of("preauthorized", "paid", "free").contains(current)) throw new ApiError(400, "This order can no longer be canceled");
        String reason = params.getOrDefault("cancel_reason", "").trim();
        if (reason.isEmpty()) throw new ApiError(400, "Please select a reason");
        if ("paid".equals(current)) {
            JsonObject listing = listingById(str(transaction, "listing_id"));
            if (listing != null && flag(listing, "inventory_enabled")) {
                listing.addProperty("available_quantity", integer(listing, "available_quantity", 0) + integer(transaction, "item_quantity", 1));
            }
        }
        transaction.addProperty("cancel_reason", reason);
        transaction.addProperty("canceled_by", id(person));
        moveTo(transaction, "canceled");
        addMessage(conversation(str(transaction, "conversation_id")), person, "Booking canceled: " + reason);
        message = "Your booking has been canceled";
        return obj("transaction_id", integer(transaction, "transaction_id", 0), "current_state", "canceled");
    }

    /** security_transactions: the person's orders with a security deposit and how each deposit stands. */
    private JsonElement securityTransactions(Map<String, String> params) {
        JsonObject person = session(params);
        JsonArray result = new JsonArray();
        for (JsonElement element : array(state, "transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            if (integer(transaction, "security_deposit", 0) <= 0 || "initiated".equals(str(transaction, "current_state"))) continue;
            if (!isBuyer(person, transaction) && !isSeller(person, transaction)) continue;
            JsonObject admin = communityAdmin(str(transaction, "community_id"));
            JsonObject depositFeedback = transaction.has("deposit_feedback") ? transaction.getAsJsonObject("deposit_feedback") : null;
            String other = isSeller(person, transaction) ? str(transaction, "buyer_id") : str(transaction, "seller_id");
            // the claim's conversation with the admin is the seller's
            JsonObject adminConversation = transaction.has("admin_conversation_id")
                    ? conversation(str(transaction, "admin_conversation_id")) : null;
            if (adminConversation != null && !participants(adminConversation).contains(id(person))) adminConversation = null;
            result.add(obj("listing_name", str(transaction, "title"), "transaction_id", integer(transaction, "transaction_id", 0),
                    "seller_id", str(transaction, "seller_id"), "buyer_id", str(transaction, "buyer_id"),
                    "status", str(transaction, "deposit_status", "held"),
                    "grade", depositFeedback == null ? null : integer(depositFeedback, "grade", 0),
                    "other_party_conversation_detail", obj("id", integer(transaction, "conversation_id", 0), "other_party", personShort(other)),
                    "admin_conversation_detail", obj("id", adminConversation == null ? null : integer(adminConversation, "id", 0),
                            "other_party", admin == null ? null : personShort(id(admin)))));
        }
        return result;
    }

    // ---- messaging

    JsonObject conversation(String conversationId) {
        for (JsonElement element : array(state, "conversations")) {
            if (str(element.getAsJsonObject(), "id", "").equals(conversationId)) return element.getAsJsonObject();
        }
        throw new ApiError(404, "This conversation does not exist");
    }

    static List<String> participants(JsonObject conversation) {
        List<String> ids = new ArrayList<>();
        array(conversation, "participants").forEach(id -> ids.add(id.getAsString()));
        return ids;
    }

    static void member(JsonObject person, JsonObject conversation) {
        if (!participants(conversation).contains(id(person))) throw new ApiError(403, "You are not part of this conversation");
    }

    static boolean isRead(JsonObject conversation, String personId) {
        for (JsonElement id : array(conversation, "read_by")) if (id.getAsString().equals(personId)) return true;
        return false;
    }

    /** A conversation is hidden while its order waits for the payment. */
    boolean visible(JsonObject conversation) {
        if (str(conversation, "transaction_id") == null) return true;
        return !"initiated".equals(str(transaction(str(conversation, "transaction_id")), "current_state"));
    }

    int unreadCount(String personId) {
        int count = 0;
        for (JsonElement element : array(state, "conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (participants(conversation).contains(personId) && visible(conversation) && !isRead(conversation, personId)) count++;
        }
        return count;
    }

    /** A stored message as the chat reads it (DetailMessage). */
    JsonObject detailMessage(JsonObject stored) {
        return obj("id", str(stored, "id"), "content", str(stored, "content"), "person", personShort(str(stored, "person_id")),
                "updated_at", str(stored, "updated_at"));
    }

    JsonObject addMessage(JsonObject conversation, JsonObject sender, String content) {
        int id = 0;
        for (JsonElement element : array(state, "conversations")) {
            for (JsonElement stored : array(element.getAsJsonObject(), "messages")) {
                id = Math.max(id, integer(stored.getAsJsonObject(), "id", 0));
            }
        }
        JsonObject stored = obj("id", id + 1, "person_id", id(sender), "content", content, "updated_at", now());
        array(conversation, "messages").add(stored);
        conversation.add("read_by", strings(List.of(id(sender))));
        return stored;
    }

    /** A conversation as the inbox and the order screen read it (Conversation), for the viewer. */
    JsonObject conversationFor(JsonObject conversation, JsonObject viewer) {
        String other = null;
        for (String id : participants(conversation)) if (!id.equals(id(viewer))) other = id;
        JsonArray messages = array(conversation, "messages");
        JsonObject last = messages.size() == 0 ? null : messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject transaction = str(conversation, "transaction_id") == null ? null : transaction(str(conversation, "transaction_id"));
        List<String> lines = transaction == null ? List.of() : statuses(transaction, viewer);
        return obj("id", integer(conversation, "id", 0), "current_state", transaction == null ? "" : str(transaction, "current_state"),
                "is_read", isRead(conversation, id(viewer)),
                "message", last == null ? obj("id", "", "content", "") : obj("id", str(last, "id"), "content", str(last, "content")),
                "other_party", personShort(other == null ? id(viewer) : other),
                "starting_page", transaction == null ? "chat" : "payment",
                "last_message_at", last == null ? str(conversation, "created_at", "") : str(last, "updated_at"),
                "conversation_msg_status", lines.isEmpty() ? "" : lines.get(0));
    }

    /** inbox: the person's conversations, latest first, limit and offset. */
    private JsonElement inbox(Map<String, String> params) {
        JsonObject person = session(params);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : array(state, "conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (participants(conversation).contains(id(person)) && visible(conversation)) mine.add(conversationFor(conversation, person));
        }
        mine.sort(Comparator.comparing((JsonObject c) -> str(c, "last_message_at", "")).reversed());
        int offset = Math.max(0, intParam(params, "offset", 0));
        int limit = Math.max(1, intParam(params, "limit", 10));
        JsonArray result = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
            result.add(obj("id", str(mine.get(i), "id"), "conversation", mine.get(i)));
        }
        return result;
    }

    /** messageTrail: the conversation's messages, oldest first. */
    private JsonElement messageTrail(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject conversation = conversation(required(params, "conversation_id"));
        member(person, conversation);
        JsonArray result = new JsonArray();
        for (JsonElement stored : array(conversation, "messages")) result.add(detailMessage(stored.getAsJsonObject()));
        return result;
    }

    /** sendMessage: stores the message; the other party has it unread. */
    private JsonElement sendMessage(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject conversation = conversation(required(params, "conversation_id"));
        member(person, conversation);
        String content = params.getOrDefault("content", "").trim();
        if (content.isEmpty()) throw new ApiError(400, "Please enter a message");
        message = "Message sent";
        return detailMessage(addMessage(conversation, person, content));
    }

    /** mark_as_read: the person has read the conversation; answers the person with the unread count. */
    private JsonElement markAsRead(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject conversation = conversation(required(params, "conversation_id"));
        member(person, conversation);
        if (!isRead(conversation, id(person))) array(conversation, "read_by").add(id(person));
        return customerData(person);
    }

    /** contact: a message to a listing's author, in their conversation about it (made on the first message). */
    private JsonElement contact(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject listing = listing(params);
        String content = params.getOrDefault("content", "").trim();
        if (content.isEmpty()) throw new ApiError(400, "Please enter a message");
        String author = str(listing, "author_id");
        if (author.equals(id(person))) throw new ApiError(400, "You cannot send a message to yourself");
        JsonObject conversation = null;
        for (JsonElement element : array(state, "conversations")) {
            JsonObject candidate = element.getAsJsonObject();
            if (str(candidate, "transaction_id") == null && str(candidate, "listing_id", "").equals(str(listing, "listing_id"))
                    && participants(candidate).contains(id(person)) && participants(candidate).contains(author)) conversation = candidate;
        }
        if (conversation == null) {
            conversation = obj("id", nextId("conversations", "id"), "community_id", integer(listing, "community_id", 0),
                    "listing_id", integer(listing, "listing_id", 0), "participants", strings(List.of(id(person), author)),
                    "transaction_id", null, "starting_page", "chat", "read_by", new JsonArray(), "messages", new JsonArray(),
                    "created_at", now());
            array(state, "conversations").add(conversation);
        }
        addMessage(conversation, person, content);
        message = "Your message has been sent";
        return obj("conversation_id", integer(conversation, "id", 0));
    }

    /** msg_detail: the conversation of an order, for the viewer (Conversation). */
    private JsonElement messageDetail(Map<String, String> params) {
        JsonObject person = session(params);
        JsonObject transaction = transaction(required(params, "transaction_id"));
        participant(person, transaction);
        return conversationFor(conversation(str(transaction, "conversation_id")), person);
    }

    // ---- settings

    private JsonElement locales(Map<String, String> params) {
        viewer(params);
        return obj("community_locales", array(community(params), "locales"));
    }

    /** get_content_pages: the community's pages as [{title, url}]; the pages are served under en/pages/. */
    private JsonElement contentPages(Map<String, String> params) {
        viewer(params);
        JsonArray result = new JsonArray();
        for (JsonElement page : array(community(params), "content_pages")) {
            result.add(obj("title", str(page.getAsJsonObject(), "title"), "url", url() + "en/pages/" + str(page.getAsJsonObject(), "slug")));
        }
        return result;
    }

    private Raw contentPage(String slug) {
        for (Map.Entry<String, JsonElement> community : state.getAsJsonObject("communities").entrySet()) {
            for (JsonElement page : array(community.getValue().getAsJsonObject(), "content_pages")) {
                if (slug.equals(str(page.getAsJsonObject(), "slug"))) {
                    return Raw.text(200, "text/html; charset=utf-8", "<html><head><title>" + str(page.getAsJsonObject(), "title")
                            + "</title></head><body><h1>" + str(page.getAsJsonObject(), "title") + "</h1><p>"
                            + str(page.getAsJsonObject(), "body") + "</p></body></html>");
                }
            }
        }
        return Raw.text(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
    }

    // ---- support chat (com.sydedex; host chat.sydedex.example)

    /**
     * The support chat's calls: a JSON body, and the answer {statusCode, message, data}. Its state is
     * state.support: users (chat users keyed by user_unique_key, the app's person id), conversations
     * (with messages and typing, the list [{user_id, full_name}] of who types now), broadcasts (with
     * recipients) and files (served under files/<name>).
     */
    static boolean isChat(String path) {
        return path.startsWith("api/users/") || path.startsWith("api/conversation/") || path.startsWith("api/broadcast/");
    }

    private JsonObject answer(String path, int status, String message, JsonElement data) {
        JsonObject body = answer(status, message, data);
        if (isChat(path)) body.add("statusCode", body.remove("status"));
        return body;
    }

    /** A JSON body's top-level values as text (objects and arrays as JSON text), after the query's. */
    private Map<String, String> jsonForm(String query, byte[] bytes) {
        Map<String, String> params = form(query, new byte[0]);
        String body = new String(bytes, StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) return params;
        JsonElement parsed = JsonParser.parseString(body);
        if (!parsed.isJsonObject()) throw new ApiError(400, "The body must be a JSON object");
        for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return params;
    }

    JsonObject support() {
        return state.getAsJsonObject("support");
    }

    JsonObject chatUserBy(String key, String value) {
        for (JsonElement user : array(support(), "users")) {
            if (value != null && value.equals(str(user.getAsJsonObject(), key))) return user.getAsJsonObject();
        }
        return null;
    }

    /** The chat user of access_token, else 401; marks the user active now. */
    JsonObject chatUser(Map<String, String> params) {
        String token = params.getOrDefault("access_token", "");
        JsonObject user = token.isEmpty() ? null : chatUserBy("access_token", token);
        if (user == null) throw new ApiError(401, "Session expired");
        user.addProperty("last_activity_time", now());
        return user;
    }

    static boolean isAgent(JsonObject user) {
        return integer(user, "agent_type", 0) != 0;
    }

    /** The conversation of channel_id, which the user must be the customer of or an agent for. */
    JsonObject chatConversation(Map<String, String> params, JsonObject user) {
        int channelId = intParam(params, "channel_id", 0);
        for (JsonElement element : array(support(), "conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (integer(conversation, "channel_id", 0) != channelId) continue;
            if (!isAgent(user) && integer(conversation, "user_id", 0) != integer(user, "user_id", 0)) {
                throw new ApiError(403, "You are not part of this conversation");
            }
            return conversation;
        }
        throw new ApiError(404, "No such conversation");
    }

    /** A conversation as the chat reads it (Conversation); full_name names the other side for the viewer. */
    JsonObject chatConversationFor(JsonObject conversation, JsonObject viewer) {
        JsonObject result = conversation.deepCopy();
        result.remove("messages");
        result.remove("typing");
        boolean customer = integer(conversation, "user_id", 0) == integer(viewer, "user_id", 0);
        result.addProperty("full_name", str(conversation, customer ? "agent_name" : "customer_name"));
        int unread = 0;
        for (JsonElement stored : array(conversation, "messages")) {
            JsonObject message = stored.getAsJsonObject();
            if (integer(message, "user_id", 0) != integer(viewer, "user_id", 0) && integer(message, "message_status", 1) == 1) unread++;
        }
        result.addProperty("unread_count", unread);
        return result;
    }

    /** A stored message with every Message field. */
    static JsonObject chatMessage(JsonObject stored) {
        JsonObject result = obj("muid", "", "message_type", 1, "message_status", 1, "url", "", "image_url", "", "file_name", "",
                "document_type", "", "file_size", 0);
        stored.entrySet().forEach(entry -> result.add(entry.getKey(), entry.getValue()));
        return result;
    }

    JsonObject addChatMessage(JsonObject conversation, JsonObject sender, String fullName, String text, Map<String, String> params) {
        int id = 0;
        for (JsonElement element : array(support(), "conversations")) {
            for (JsonElement stored : array(element.getAsJsonObject(), "messages")) id = Math.max(id, integer(stored.getAsJsonObject(), "id", 0));
        }
        JsonObject stored = obj("id", id + 1, "muid", params.getOrDefault("muid", UUID.randomUUID().toString()),
                "user_id", integer(sender, "user_id", 0), "full_name", fullName, "message", text, "date_time", now(),
                "message_type", intParam(params, "message_type", 1), "message_status", 1);
        for (String key : new String[]{"url", "image_url", "file_name", "document_type", "file_size"}) {
            if (params.containsKey(key)) stored.addProperty(key, params.get(key));
        }
        array(conversation, "messages").add(stored);
        return stored;
    }

    /** putUserDetails: registers (or updates) the chat user of user_unique_key; an admin is an agent (13). */
    private JsonElement putUserDetails(Map<String, String> params) {
        if (!params.getOrDefault("app_secret_key", "").equals(str(config(params), "app_secret_key"))) {
            throw new ApiError(400, "Invalid app secret key");
        }
        String key = required(params, "user_unique_key");
        JsonObject user = chatUserBy("user_unique_key", key);
        if (user == null) {
            int id = 0;
            for (JsonElement element : array(support(), "users")) id = Math.max(id, integer(element.getAsJsonObject(), "user_id", 0));
            user = obj("user_id", id + 1, "en_user_id", "en-" + (id + 1), "user_unique_key", key, "access_token", newToken());
            array(support(), "users").add(user);
        }
        user.addProperty("agent_type", isAdmin(personBy("person_id", key)) ? 13 : 0);
        for (String field : new String[]{"full_name", "email", "phone_number", "device_token", "app_type"}) {
            if (params.containsKey(field)) user.addProperty(field, params.get(field));
        }
        user.addProperty("last_activity_time", now());
        return obj("access_token", str(user, "access_token"), "user_id", integer(user, "user_id", 0),
                "en_user_id", str(user, "en_user_id"), "full_name", str(user, "full_name", ""), "agent_type", integer(user, "agent_type", 0));
    }

    /** api/conversation/support: the user's support conversation, made with the agent's welcome when there is none. */
    private JsonElement supportConversation(Map<String, String> params) {
        JsonObject user = chatUser(params);
        for (JsonElement element : array(support(), "conversations")) {
            if (integer(element.getAsJsonObject(), "user_id", 0) == integer(user, "user_id", 0)) {
                return chatConversationFor(element.getAsJsonObject(), user);
            }
        }
        JsonObject person = personBy("person_id", str(user, "user_unique_key"));
        JsonObject agent = chatUserBy("user_id", str(support(), "agent_user_id"));
        int channelId = 1000;
        for (JsonElement element : array(support(), "conversations")) channelId = Math.max(channelId, integer(element.getAsJsonObject(), "channel_id", 0));
        String name = person == null ? str(user, "full_name", "") : (str(person, "given_name") + " " + str(person, "family_name", "")).trim();
        JsonObject conversation = obj("channel_id", channelId + 1, "user_id", integer(user, "user_id", 0), "customer_name", name,
                "customer_phone", person == null ? str(user, "phone_number", "") : str(person, "phone_number", ""),
                "customer_email", person == null ? str(user, "email", "") : str(person, "email", ""),
                "agent_name", str(support(), "agent_name"), "status", 1, "message_mode", 1, "tags", new JsonArray(),
                "typing", new JsonArray(), "messages", new JsonArray(), "created_at", now());
        array(support(), "conversations").add(conversation);
        addChatMessage(conversation, agent, str(support(), "agent_name"),
                "Hi " + (name.isEmpty() ? "there" : name) + ", welcome to " + str(support(), "agent_name") + ". How can we help you?", Map.of());
        return chatConversationFor(conversation, user);
    }

    /** getMessages: 50 messages (oldest first) from the 1-based page_start; the others' messages become read. */
    private JsonElement getMessages(Map<String, String> params) {
        JsonObject user = chatUser(params);
        JsonObject conversation = chatConversation(params, user);
        JsonArray stored = array(conversation, "messages");
        int start = Math.max(1, intParam(params, "page_start", 1)) - 1;
        JsonArray messages = new JsonArray();
        for (int i = start; i < Math.min(stored.size(), start + 50); i++) messages.add(chatMessage(stored.get(i).getAsJsonObject()));
        for (JsonElement element : stored) {
            if (integer(element.getAsJsonObject(), "user_id", 0) != integer(user, "user_id", 0)) element.getAsJsonObject().addProperty("message_status", 3);
        }
        JsonArray typing = new JsonArray();
        for (JsonElement entry : array(conversation, "typing")) {
            if (integer(entry.getAsJsonObject(), "user_id", 0) != integer(user, "user_id", 0)) typing.add(entry);
        }
        return obj("channel_id", integer(conversation, "channel_id", 0), "full_name", str(chatConversationFor(conversation, user), "full_name"),
                "status", integer(conversation, "status", 1), "messages", messages, "page_size", 50, "typing", typing);
    }

    /** sendMessage: stores the message (once per muid); a closed conversation takes none. */
    private JsonElement sendChatMessage(Map<String, String> params) {
        JsonObject user = chatUser(params);
        JsonObject conversation = chatConversation(params, user);
        if (integer(conversation, "status", 1) == 2) throw new ApiError(400, "Conversation closed");
        for (JsonElement stored : array(conversation, "messages")) {
            if (params.containsKey("muid") && params.get("muid").equals(str(stored.getAsJsonObject(), "muid"))) return chatMessage(stored.getAsJsonObject());
        }
        String text = params.getOrDefault("message", "").trim();
        if (text.isEmpty() && intParam(params, "message_type", 1) == 1) throw new ApiError(400, "Please enter a message");
        message = "Message sent";
        return chatMessage(addChatMessage(conversation, user, params.getOrDefault("full_name", str(user, "full_name", "")), text, params));
    }

    /** changeChannelStatus: 1 opens, 2 closes the conversation. */
    private JsonElement changeChannelStatus(Map<String, String> params) {
        JsonObject user = chatUser(params);
        JsonObject conversation = chatConversation(params, user);
        int status = intParam(params, "status", 0);
        if (status != 1 && status != 2) throw new ApiError(400, "Invalid status");
        conversation.addProperty("status", status);
        conversation.addProperty("status_changed_by", params.getOrDefault("created_by", str(user, "user_id")));
        message = status == 2 ? "Conversation closed" : "Conversation reopened";
        return obj("channel_id", integer(conversation, "channel_id", 0), "status", status);
    }

    /** getUserDetails: a chat user's contact details, for an agent or the user. */
    private JsonElement getUserDetails(Map<String, String> params) {
        JsonObject user = chatUser(params);
        JsonObject wanted = chatUserBy("user_id", String.valueOf(intParam(params, "user_id", 0)));
        if (wanted == null) throw new ApiError(404, "No such user");
        if (!isAgent(user) && wanted != user) throw new ApiError(403, "Not an agent");
        JsonArray result = new JsonArray();
        result.add(obj("full_name", str(wanted, "full_name", ""), "last_activity_time", str(wanted, "last_activity_time", ""),
                "phone_number", str(wanted, "phone_number", ""), "email", str(wanted, "email", "")));
        return result;
    }

    JsonObject agent(Map<String, String> params) {
        JsonObject user = chatUser(params);
        if (!isAgent(user)) throw new ApiError(403, "Not an agent");
        return user;
    }

    /** getBroadcastStatus: the broadcasts, newest first, 10 from the row page_offset. */
    private JsonElement broadcastStatus(Map<String, String> params) {
        agent(params);
        List<JsonObject> all = new ArrayList<>();
        array(support(), "broadcasts").forEach(element -> all.add(element.getAsJsonObject()));
        all.sort(Comparator.comparing((JsonObject b) -> str(b, "created_at", "")).reversed());
        int offset = Math.max(0, intParam(params, "page_offset", 0));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + 10); i++) {
            JsonObject broadcast = all.get(i).deepCopy();
            broadcast.remove("recipients");
            list.add(broadcast);
        }
        return obj("broadcast_list", list, "page_size", 10);
    }

    /** getBroadcastDetails: a broadcast's recipients, 10 from the row page_offset; count is the page size. */
    private JsonElement broadcastDetails(Map<String, String> params) {
        agent(params);
        int channelId = intParam(params, "channel_id", 0);
        for (JsonElement element : array(support(), "broadcasts")) {
            if (integer(element.getAsJsonObject(), "channel_id", 0) != channelId) continue;
            JsonArray recipients = array(element.getAsJsonObject(), "recipients");
            int offset = Math.max(0, intParam(params, "page_offset", 0));
            JsonArray users = new JsonArray();
            for (int i = offset; i < Math.min(recipients.size(), offset + 10); i++) users.add(recipients.get(i));
            return obj("users", users, "count", 10);
        }
        throw new ApiError(404, "No such broadcast");
    }

    /** files/<name>: a stored file's bytes (support.files: {name: {content_type, text}}). */
    private Raw chatFile(String name) {
        JsonObject file = support().getAsJsonObject("files").getAsJsonObject(name);
        if (file == null) return Raw.text(404, "text/plain; charset=utf-8", "Not found");
        return Raw.text(200, str(file, "content_type", "application/octet-stream"), str(file, "text", ""));
    }

    // ---- Google Places web service

    /** autocomplete: the places whose address holds the input, in Google's prediction shape. */
    private Raw placesAutocomplete(Map<String, String> params) {
        Raw denied = checkPlacesKey(params);
        if (denied != null) return denied;
        // Only input and key are read in this stub; location, radius, components and language are
        // ignored, unlike Google, which biases or restricts the predictions by them.
        String input = params.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        if (input.isEmpty()) return google(obj("predictions", new JsonArray(), "status", "INVALID_REQUEST"));
        JsonArray predictions = new JsonArray();
        // Every matching place is returned, however many there are, unlike Google, which gives at
        // most five predictions.
        for (JsonElement element : array(state, "places")) {
            JsonObject place = element.getAsJsonObject();
            String description = str(place, "formatted_address");
            if (!description.toLowerCase(Locale.ROOT).contains(input) && !str(place, "name").toLowerCase(Locale.ROOT).contains(input)) continue;
            String secondary = description.startsWith(str(place, "name") + ", ") ? description.substring(str(place, "name").length() + 2) : description;
            // Predictions here lack terms and matched_substrings, which Google's predictions
            // carry.
            predictions.add(obj("description", description, "id", str(place, "place_id"), "place_id", str(place, "place_id"),
                    "reference", str(place, "place_id"),
                    "structured_formatting", obj("main_text", str(place, "name"), "secondary_text", secondary), "types", array(place, "types")));
        }
        return google(obj("predictions", predictions, "status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK"));
    }

    /** details: one place by placeid, with geometry (location and viewport) and formatted_address. */
    private Raw placeDetails(Map<String, String> params) {
        Raw denied = checkPlacesKey(params);
        if (denied != null) return denied;
        // The fields parameter is ignored, so a found place always comes back with the same set of
        // fields, unlike Google, which returns only the fields asked for.
        String placeId = params.getOrDefault("placeid", params.getOrDefault("place_id", ""));
        if (placeId.isEmpty()) return google(obj("status", "INVALID_REQUEST"));
        for (JsonElement element : array(state, "places")) {
            JsonObject place = element.getAsJsonObject();
            if (!placeId.equals(str(place, "place_id"))) continue;
            double lat = number(place, "lat", 0), lng = number(place, "lng", 0);
            // The viewport is a fixed 0.05 degrees each way around the point in this stub, unlike
            // Google, which sizes the viewport to the place.
            JsonObject geometry = obj("location", obj("lat", lat, "lng", lng), "viewport", obj(
                    "northeast", obj("lat", round6(lat + 0.05), "lng", round6(lng + 0.05)),
                    "southwest", obj("lat", round6(lat - 0.05), "lng", round6(lng - 0.05))));
            JsonArray components = new JsonArray();
            for (String part : str(place, "formatted_address").split(", ")) {
                // Each comma-separated part of the address becomes one component with the same
                // long and short name and no types, unlike Google, whose components are typed
                // (locality, country and so on) and may abbreviate short_name.
                components.add(obj("long_name", part, "short_name", part, "types", new JsonArray()));
            }
            // adr_address is the plain formatted address here, unlike Google, where it is HTML in
            // the adr microformat.
            return google(obj("result", obj("address_components", components, "adr_address", str(place, "formatted_address"),
                    "formatted_address", str(place, "formatted_address"), "geometry", geometry, "icon", url() + "images/place.png",
                    "id", placeId, "name", str(place, "name"), "place_id", placeId), "status", "OK"));
        }
        return google(obj("status", "NOT_FOUND"));
    }

    static double round6(double value) {
        return Math.round(value * 1e6) / 1e6;
    }

    /** Google refuses a request without a key of this marketplace (REQUEST_DENIED). */
    private Raw checkPlacesKey(Map<String, String> params) {
        String key = params.getOrDefault("key", "");
        for (Map.Entry<String, JsonElement> community : state.getAsJsonObject("communities").entrySet()) {
            if (!key.isEmpty() && key.equals(str(community.getValue().getAsJsonObject().getAsJsonObject("app_config"), "google_maps_key"))) return null;
        }
        // When this denial answers a details request it still carries an empty predictions array,
        // which Google's details answers do not have.
        return google(obj("predictions", new JsonArray(), "error_message", "The provided API key is invalid.", "status", "REQUEST_DENIED"));
    }

    private Raw google(JsonObject body) {
        return Raw.text(200, "application/json; charset=UTF-8", gson.toJson(body));
    }

    // ---- uploads and images

    /** images/<name>: an uploaded file of that key or name, else a 64x64 PNG of one colour taken from the name. */
    private Raw image(String path) {
        if (uploads.containsKey(path)) return new Raw(200, uploadTypes.get(path), uploads.get(path));
        String name = path.substring(path.lastIndexOf('/') + 1);
        for (Map.Entry<String, byte[]> upload : uploads.entrySet()) {
            if (upload.getKey().endsWith("/" + name) || upload.getKey().equals(name)) {
                return new Raw(200, uploadTypes.get(upload.getKey()), upload.getValue());
            }
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Raw(200, "image/png", png.toByteArray());
    }

    /**
     * An S3-style form post (the image upload hosts): fields key, policy, signature, AWSAccessKeyId,
     * success_action_status, then the file. The signature must be the policy's, signed with the
     * upload secret; the file is kept under key. Answers as S3 does: 201 with PostResponse XML or 204.
     */
    private Raw formUpload(String path, String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String fileType = "application/octet-stream";
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = between(headers, "name=\"", "\"");
            if (headers.contains("filename=")) {
                file = content;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) fileType = line.substring(13).trim();
                }
            } else if (file == null) { // S3 ignores the fields after the file
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
        requests.add(Map.entry(path, fields));
        JsonObject upload = uploadConfig(fields.get("AWSAccessKeyId"));
        if (upload == null) return s3Error(403, "InvalidAccessKeyId", "The AWS access key Id you provided does not exist in our records.");
        String policy = fields.getOrDefault("policy", "");
        if (!hmac("HmacSHA1", str(upload, "aws_secret_access_key"), policy, false).equals(fields.get("signature"))) {
            return s3Error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        JsonObject decoded = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (Instant.parse(str(decoded, "expiration")).isBefore(Instant.now())) return s3Error(403, "AccessDenied", "Invalid according to Policy: Policy expired.");
        String key = fields.getOrDefault("key", "");
        if (key.isEmpty() || file == null) return s3Error(400, "InvalidArgument", "Bucket POST must contain a field named 'key' and a file.");
        // Only the signature and the expiration of the policy are checked, and the key is held to
        // the upload settings' prefix rather than to the policy's own starts-with condition; S3
        // enforces every condition of the decoded policy, including bucket and acl.
        if (!key.startsWith(str(upload, "key"))) return s3Error(403, "AccessDenied", "Invalid according to Policy: Policy Condition failed: [\"starts-with\", \"$key\", \"" + str(upload, "key") + "\"]");
        if (key.startsWith("/")) key = key.substring(1);
        uploads.put(key, file);
        uploadTypes.put(key, fields.getOrDefault("CONTENT-TYPE", fields.getOrDefault("Content-Type", fileType)));
        String etag = "\"" + md5(file) + "\"";
        String location = str(upload, "bucket_url", url()) + key;
        if ("201".equals(fields.get("success_action_status"))) {
            Raw raw = Raw.text(201, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PostResponse><Location>" + location
                    + "</Location><Bucket>" + str(upload, "bucket_name") + "</Bucket><Key>" + key + "</Key><ETag>" + etag + "</ETag></PostResponse>");
            raw.headers.put("ETag", etag);
            raw.headers.put("Location", location);
            return raw;
        }
        // Any success_action_status other than 201, including 200, gets 204 here, unlike S3, which
        // answers 200 when 200 is asked for.
        Raw raw = new Raw(204, null, new byte[0]);
        raw.headers.put("ETag", etag);
        return raw;
    }

    /** The upload settings (a community's image_upload or file_upload_config) with this access key id. */
    private JsonObject uploadConfig(String accessKeyId) {
        if (accessKeyId == null) return null;
        for (Map.Entry<String, JsonElement> entry : state.getAsJsonObject("communities").entrySet()) {
            JsonObject community = entry.getValue().getAsJsonObject();
            JsonObject images = community.getAsJsonObject("image_upload");
            if (images != null && accessKeyId.equals(str(images, "aws_access_key_id"))) return images;
            JsonObject files = community.getAsJsonObject("app_config").getAsJsonObject("file_upload_config");
            if (files != null && accessKeyId.equals(str(files, "aws_access_key_id"))) return files;
        }
        return null;
    }

    /**
     * The AWS SDK's PUT of an object (TransferUtility upload): the body, aws-chunked when the SDK
     * signs it in chunks, is kept under the path. The access key in the Authorization header must
     * be a known one; answers 200 with the content's MD5 as ETag, which the SDK checks.
     */
    private Raw putObject(HttpExchange exchange, String path, byte[] body) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String accessKey = authorization == null ? null : between(authorization, "Credential=", "/");
        if (accessKey == null && authorization != null && authorization.startsWith("AWS ")) accessKey = between(authorization, "AWS ", ":");
        // Only the access key id is checked, and only from the Authorization header. No SigV2 or
        // SigV4 signature is verified, and a PUT signed in the query string (a presigned URL) is
        // refused as an unknown key. S3 accepts presigned URLs and answers a bad signature with
        // 403 SignatureDoesNotMatch.
        if (uploadConfig(accessKey) == null) return s3Error(403, "InvalidAccessKeyId", "The AWS access key Id you provided does not exist in our records.");
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
        byte[] content = (encoding != null && encoding.contains("aws-chunked")) || (sha != null && sha.startsWith("STREAMING-"))
                ? decodeAwsChunked(body) : body;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        uploads.put(path, content);
        uploadTypes.put(path, type == null ? "application/octet-stream" : type);
        Raw raw = new Raw(200, null, new byte[0]);
        raw.headers.put("ETag", "\"" + md5(content) + "\"");
        return raw;
    }

    /** aws-chunked: "<hex size>;chunk-signature=...\r\n<data>\r\n" repeated, ending with a 0-size chunk. */
    static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int position = 0;
        while (position < body.length) {
            int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), position);
            if (lineEnd < 0) break;
            String header = new String(body, position, lineEnd - position, StandardCharsets.ISO_8859_1);
            // The chunk-signature after the size is dropped without being checked, unlike S3,
            // which verifies each chunk's signature against the seed signature.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            position = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static Raw s3Error(int code, String error, String text) {
        return Raw.text(code, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + error + "</Code><Message>"
                + text + "</Message><RequestId>" + newToken().substring(0, 16) + "</RequestId></Error>");
    }

    static String md5(byte[] content) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(content));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String between(String text, String before, String after) {
        int start = text.indexOf(before);
        if (start < 0) return null;
        start += before.length();
        int end = text.indexOf(after, start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }
}
