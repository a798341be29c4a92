// Stand-in for the app's REST backend: an in-memory HTTP server on 127.0.0.1 that answers the calls
// declared in api/ApiEndpoint.java under /api/v1/, with its initial data read from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {

    private static final String API = "/api/v1/";
    private static final String FIRMWARE = "/files/firmware/";
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Account fields sent to the app as its User; the rest (password, plan, company_id...) stays here. */
    private static final List<String> USER_FIELDS = List.of("id", "email", "first_name", "last_name",
            "gender", "year_of_birth", "brushing_hand", "brush_type", "start_brush_position", "user_type",
            "is_internal_tester", "is_profile_setup_completed", "points", "last_visit", "created_at",
            "updated_at", "brushing_sessions");
    /** Fields of the LocalUserProfile body of save_profile. */
    private static final List<String> PROFILE_FIELDS = List.of("first_name", "last_name", "year_of_birth",
            "brushing_hand", "brush_type", "gender", "start_brush_position");
    private static final Set<String> OPEN_ROUTES =
            Set.of("POST users/setup", "POST users/login", "POST users/forgot_password");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>(); // by lower-case e-mail
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final JsonArray invitations;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private int nextId = 1;

    private interface Route {
        JsonObject run(Req r);
    }

    /** A request: query and form parameters, JSON body, and the account of a valid access_token. */
    private record Req(Map<String, String> query, Map<String, String> form, JsonObject body,
                       JsonObject account, String token) {
    }

    /** Answered as the app's ErrorResponse: {"status":n,"errors":{"field":["message"]}}. */
    private static final class ApiError extends RuntimeException {
        final int status;
        final String field;

        ApiError(int status, String field, String message) {
            super(message);
            this.status = status;
            this.field = field;
        }
    }

    private BackendServer(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("accounts")) addAccount(e.getAsJsonObject());
        invitations = seed.has("invitations") ? seed.getAsJsonArray("invitations") : new JsonArray();
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            return new BackendServer(port, readJson(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BackendServer start(int port, String seedFile) {
        try (Reader in = Files.newBufferedReader(Paths.get(seedFile))) {
            return new BackendServer(port, readJson(in));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Port from args[0] (default 8080), seed file from args[1] (default the class-path seed.json).
     * Then reads "confirm <guardian e-mail>" lines from stdin until it closes, and keeps serving. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println(server.baseUrl());
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = stdin.readLine()) != null; ) {
            if (line.startsWith("confirm ")) System.out.println(server.confirmGuardian(line.substring(8).trim()));
        }
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + API;
    }

    public void stop() {
        http.stop(0);
    }

    /** "METHOD /path?query" of every request received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** A copy of the stored account (user fields plus password, company_id, brushing_plan...), or null. */
    public synchronized JsonObject account(String email) {
        JsonObject a = accounts.get(email.toLowerCase());
        return a == null ? null : a.deepCopy();
    }

    /** The guardian follows the e-mailed link: every account that named this guardian becomes authorized. */
    public synchronized boolean confirmGuardian(String guardianEmail) {
        boolean found = false;
        for (JsonObject a : accounts.values()) {
            if (a.has("guardian_email") && a.get("guardian_email").getAsString().equalsIgnoreCase(guardianEmail)) {
                a.addProperty("is_child_authorized", true);
                found = true;
            }
        }
        return found;
    }

    /** Adds a pending invitation from a seeded company to the account with this e-mail. */
    public synchronized void addInvitation(String identifier, String email, String companyId) {
        if (company(companyId) == null) throw new IllegalArgumentException("unknown company " + companyId);
        JsonObject invitation = new JsonObject();
        invitation.addProperty("identifier", identifier);
        invitation.addProperty("email", email);
        invitation.addProperty("company_id", companyId);
        invitations.add(invitation);
    }

    // ---- routes, relative to /api/v1/ ----

    private void defineRoutes() {
        routes.put("POST users/setup", r -> {
            String email = need(r.query, "email");
            String password = need(r.form, "password");
            if (accounts.containsKey(email.toLowerCase())) {
                JsonObject out = result(false);
                out.add("errors", errors("email", "has already been taken"));
                return out;
            }
            JsonObject a = new JsonObject();
            a.addProperty("id", nextId);
            a.addProperty("email", email);
            a.addProperty("password", password);
            a.addProperty("serial_number", r.query.get("serial_number"));
            a.addProperty("user_type", 1);
            a.addProperty("created_at", now());
            addAccount(a);
            return signedIn(a, r);
        });
        routes.put("POST users/login", r -> {
            JsonObject a = accounts.get(need(r.query, "email").toLowerCase());
            if (a == null || !a.get("password").getAsString().equals(need(r.form, "password"))) {
                throw new ApiError(401, "email", "or password is invalid");
            }
            return signedIn(a, r);
        });
        routes.put("POST users/forgot_password", r -> {
            if (!accounts.containsKey(need(r.query, "email").toLowerCase())) {
                throw new ApiError(404, "email", "is not registered");
            }
            return result(true);
        });
        routes.put("POST users/logout", r -> {
            tokens.remove(r.token);
            return result(true);
        });
        routes.put("GET users/profile", r -> {
            JsonObject profile = new JsonObject();
            profile.add("user_type", r.account.get("user_type"));
            profile.add("is_internal_tester", r.account.get("is_internal_tester"));
            JsonObject out = new JsonObject();
            out.add("profile", profile);
            return out;
        });
        routes.put("GET users/check_connection", r -> {
            JsonObject out = result(true);
            out.add("email", r.account.get("email"));
            return out;
        });
        routes.put("POST users/save_profile", r -> {
            JsonObject profile = needBody(r);
            for (String f : PROFILE_FIELDS) {
                if (profile.has(f) && !profile.get(f).isJsonNull()) r.account.add(f, profile.get(f));
            }
            r.account.addProperty("is_profile_setup_completed", true);
            r.account.addProperty("updated_at", now());
            return result(true);
        });
        routes.put("POST users/set_current_brushing_plan", r -> {
            JsonElement plan = needBody(r).get("brushing_plan");
            if (plan == null || !plan.isJsonObject()) throw new ApiError(422, "brushing_plan", "can't be blank");
            JsonObject stored = plan.getAsJsonObject().deepCopy();
            stored.addProperty("id", nextId++);
            stored.addProperty("created_at", now());
            r.account.add("brushing_plan", stored);
            return result(true);
        });
        routes.put("GET users/getcurrentbrushingplan", r -> {
            JsonArray plans = new JsonArray();
            if (r.account.has("brushing_plan")) plans.add(r.account.get("brushing_plan"));
            JsonObject out = new JsonObject();
            out.add("plans", plans);
            out.addProperty("is_member_of_control_group",
                    r.account.has("is_member_of_control_group") && r.account.get("is_member_of_control_group").getAsBoolean());
            return out;
        });
        routes.put("POST users/set_paired_device", r -> {
            String serial = need(r.query, "serial_number");
            for (JsonObject other : accounts.values()) {
                if (other != r.account && other.has("serial_number") && !other.get("serial_number").isJsonNull()
                        && other.get("serial_number").getAsString().equals(serial)) {
                    throw new ApiError(401, "serial_number", "is paired with another account");
                }
            }
            r.account.addProperty("serial_number", serial);
            return result(true);
        });
        routes.put("POST users/change_password", r -> {
            if (!r.account.get("password").getAsString().equals(r.form.get("old_password"))) {
                JsonObject out = result(false);
                out.add("errors", errors("old_password", "is incorrect"));
                return out;
            }
            r.account.addProperty("password", need(r.form, "new_password"));
            return result(true);
        });
        routes.put("POST users/set_battery_level", r -> {
            r.account.addProperty("battery_level", Integer.parseInt(need(r.query, "battery_level")));
            return result(true);
        });
        routes.put("POST users/set_custom_id", r -> set(r, "custom_id"));
        routes.put("POST users/update_device_token", r -> {
            r.account.addProperty("platform", r.query.get("platform"));
            return set(r, "device_token");
        });
        routes.put("POST users/set_company_id", r -> {
            JsonObject company = company(need(r.query, "company_id"));
            if (company == null) throw new ApiError(404, "company_id", "is unknown");
            r.account.add("company_id", company.get("id"));
            JsonObject out = result(true);
            out.add("company_name", company.get("name"));
            return out;
        });
        routes.put("GET users/get_current_dentist", r -> {
            JsonObject company = company(string(r.account, "company_id"));
            JsonObject out = new JsonObject();
            out.add("dentist", company == null ? null : company.get("dentist"));
            out.add("open_from", company == null ? null : company.get("open_from"));
            out.add("open_to", company == null ? null : company.get("open_to"));
            out.add("last_visit", r.account.get("last_visit"));
            return out;
        });
        routes.put("POST users/add_brushing_sessions", r -> {
            JsonElement sent = needBody(r).get("brushing_sessions");
            if (sent == null || !sent.isJsonArray()) throw new ApiError(422, "brushing_sessions", "can't be blank");
            JsonArray stored = r.account.getAsJsonArray("brushing_sessions");
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject session = e.getAsJsonObject();
                if (!session.has("id")) throw new ApiError(422, "id", "can't be blank");
                int old = indexOfSession(stored, session.get("id").getAsString());
                int points = points(session);
                if (old >= 0) {
                    points -= points(stored.get(old).getAsJsonObject());
                    stored.set(old, session);
                } else {
                    stored.add(session);
                }
                r.account.addProperty("points", r.account.get("points").getAsInt() + points);
            }
            return result(true);
        });
        routes.put("GET users/get_angles", r -> {
            JsonObject out = new JsonObject();
            out.add("angles", seed.get("angles"));
            return out;
        });
        routes.put("GET rewards/new_list", r -> {
            JsonArray redeemed = new JsonArray();
            JsonArray historical = new JsonArray();
            for (JsonElement e : r.account.getAsJsonArray("redemptions")) {
                JsonObject redemption = e.getAsJsonObject();
                JsonObject ref = new JsonObject();
                ref.add("reward_offer_id", redemption.get("reward_offer_id"));
                ref.add("created_at", redemption.get("created_at"));
                redeemed.add(ref);
                historical.add(redemption);
            }
            JsonObject out = new JsonObject();
            out.add("available_points", r.account.get("points"));
            out.add("rewards", seed.get("reward_offers"));
            out.add("redeemed", redeemed);
            out.add("historical", historical);
            return out;
        });
        routes.put("POST rewards/redeem", r -> {
            int offerId = Integer.parseInt(need(r.form, "reward_offer_id"));
            JsonObject offer = null;
            for (JsonElement e : seed.getAsJsonArray("reward_offers")) {
                if (e.getAsJsonObject().get("id").getAsInt() == offerId) offer = e.getAsJsonObject();
            }
            if (offer == null) throw new ApiError(404, "reward_offer_id", "is unknown");
            JsonArray redemptions = r.account.getAsJsonArray("redemptions");
            for (JsonElement e : redemptions) {
                if (e.getAsJsonObject().get("reward_offer_id").getAsInt() == offerId) {
                    throw new ApiError(422, "reward", "has already been redeemed");
                }
            }
            int points = r.account.get("points").getAsInt();
            int cost = offer.get("points").getAsInt();
            if (cost > points) throw new ApiError(422, "points", "are not enough");
            r.account.addProperty("points", points - cost);
            JsonObject redemption = new JsonObject();
            redemption.addProperty("id", nextId++);
            redemption.addProperty("reward_offer_id", offerId);
            redemption.add("name", offer.get("name"));
            redemption.addProperty("points", cost);
            redemption.addProperty("created_at", now());
            redemptions.add(redemption);
            return result(true);
        });
        routes.put("GET rewards/list", r -> {
            String companyId = string(r.account, "company_id");
            JsonObject company = company(companyId);
            long sum = 0;
            int count = 0;
            for (JsonObject a : accounts.values()) {
                if (a == r.account || (companyId != null && companyId.equals(string(a, "company_id")))) {
                    for (JsonElement s : a.getAsJsonArray("brushing_sessions")) {
                        sum += points(s.getAsJsonObject());
                        count++;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("average_points", count == 0 ? 0 : Math.round((float) sum / count));
            out.addProperty("personal_average_points", averagePoints(r.account));
            out.add("company_name", company == null ? null : company.get("name"));
            out.add("reward", company == null ? null : company.get("reward"));
            return out;
        });
        routes.put("GET users/check_for_pending_invitation", r -> {
            JsonObject invitation = pendingInvitation(r.account, null);
            JsonObject pending = null;
            if (invitation != null) {
                pending = new JsonObject();
                pending.add("identifier", invitation.get("identifier"));
                pending.add("company_name", company(invitation.get("company_id").getAsString()).get("name"));
            }
            JsonObject out = new JsonObject();
            out.add("pending_invitation", pending);
            return out;
        });
        routes.put("POST users/accept_invitation", r -> {
            JsonObject invitation = pendingInvitation(r.account, need(r.form, "identifier"));
            invitation.addProperty("state", "accepted");
            r.account.add("company_id", invitation.get("company_id"));
            return result(true);
        });
        routes.put("POST users/decline_invitation", r -> {
            pendingInvitation(r.account, need(r.form, "identifier")).addProperty("state", "declined");
            return result(true);
        });
        routes.put("POST users/send_child_authorization_email", r -> {
            String guardian = need(r.form, "guardian_email_address");
            if (!guardian.contains("@")) throw new ApiError(422, "guardian_email_address", "is invalid");
            r.account.addProperty("guardian_email", guardian);
            r.account.addProperty("is_child_authorized", false);
            return result(true);
        });
        routes.put("GET users/get_child_authorization_state", r -> {
            JsonObject out = new JsonObject();
            out.addProperty("is_child_authorized",
                    r.account.has("is_child_authorized") && r.account.get("is_child_authorized").getAsBoolean());
            return out;
        });
        routes.put("GET updates/list", r -> {
            JsonArray updates = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("updates")) {
                JsonObject u = e.getAsJsonObject().deepCopy();
                u.remove("app_bin");
                u.remove("app_dat");
                u.addProperty("file_url", "http://127.0.0.1:" + getPort() + FIRMWARE + u.get("id").getAsString() + ".zip");
                updates.add(u);
            }
            JsonObject out = new JsonObject();
            out.add("updates", updates);
            return out;
        });
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + uri);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = uri.getPath();
            if (method.equals("GET") && path.startsWith(FIRMWARE) && path.endsWith(".zip")) {
                out = firmwareZip(path.substring(FIRMWARE.length(), path.length() - 4));
                type = "application/zip";
            } else {
                Route route = path.startsWith(API) ? routes.get(method + " " + path.substring(API.length())) : null;
                if (route == null) throw new ApiError(404, "path", "is unknown");
                String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> query = params(uri.getRawQuery());
                Map<String, String> form = contentType.startsWith("application/x-www-form-urlencoded")
                        ? params(raw) : Map.of();
                JsonObject body = contentType.startsWith("application/json") ? readJson(new StringReader(raw)) : null;
                String token = query.get("access_token");
                JsonObject account = token == null ? null : tokens.get(token);
                if (account == null && !OPEN_ROUTES.contains(method + " " + path.substring(API.length()))) {
                    throw new ApiError(401, "access_token", "is invalid or expired");
                }
                out = gson.toJson(route.run(new Req(query, form, body, account, token))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            out = errorBody(e.status, e.field, e.getMessage());
        } catch (RuntimeException e) {
            // Malformed input (bad JSON, a number that is not one, a field of the wrong type).
            e.printStackTrace();
            status = 400;
            out = errorBody(400, "request", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** Nordic DFU package: manifest.json naming app.bin and app.dat. The image starts with the update's version
     * (text, then zeros), which the brush reports once it runs it; the rest and app.dat come from the seed. */
    private byte[] firmwareZip(String id) throws IOException {
        for (JsonElement e : seed.getAsJsonArray("updates")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.get("id").getAsString().equals(id)) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zipEntry(zip, "manifest.json",
                        "{\"manifest\":{\"application\":{\"bin_file\":\"app.bin\",\"dat_file\":\"app.dat\"}}}"
                                .getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("app.bin"));
                byte[] version = u.get("version_string").getAsString().getBytes(StandardCharsets.UTF_8);
                zip.write(Arrays.copyOf(version, version.length / 4 * 4 + 4)); // zeros after it, to a whole word
                zip.write(Base64.getDecoder().decode(u.get("app_bin").getAsString()));
                zip.closeEntry();
                zipEntry(zip, "app.dat", Base64.getDecoder().decode(u.get("app_dat").getAsString()));
            }
            return bytes.toByteArray();
        }
        throw new ApiError(404, "file", "is unknown");
    }

    private static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static JsonObject readJson(Reader in) {
        JsonObject json = new Gson().fromJson(in, JsonObject.class);
        if (json == null) throw new ApiError(422, "body", "can't be blank");
        return json;
    }

    private byte[] errorBody(int status, String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.add("errors", errors(field, message));
        return gson.toJson(error).getBytes(StandardCharsets.UTF_8);
    }

    // ---- state helpers ----

    private void addAccount(JsonObject a) {
        for (String list : new String[]{"brushing_sessions", "redemptions"}) {
            if (!a.has(list)) a.add(list, new JsonArray());
        }
        if (!a.has("points")) a.addProperty("points", 0);
        if (!a.has("is_internal_tester")) a.addProperty("is_internal_tester", false);
        if (!a.has("is_profile_setup_completed")) a.addProperty("is_profile_setup_completed", false);
        accounts.put(a.get("email").getAsString().toLowerCase(), a);
        nextId = Math.max(nextId, a.get("id").getAsInt() + 1);
    }

    /** Keeps the push token sent along, and answers a fresh access token and the user, as setup and login do. */
    private JsonObject signedIn(JsonObject account, Req r) {
        if (r.query.containsKey("device_token")) {
            account.addProperty("platform", r.query.get("platform"));
            account.addProperty("device_token", r.query.get("device_token"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject user = new JsonObject();
        for (String f : USER_FIELDS) {
            if (account.has(f)) user.add(f, account.get(f));
        }
        JsonObject out = result(true);
        out.addProperty("access_token", token);
        out.add("user", user);
        return out;
    }

    private JsonObject company(String id) {
        if (id == null) return null;
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The account's pending invitation with this identifier (any one when identifier is null). */
    private JsonObject pendingInvitation(JsonObject account, String identifier) {
        for (JsonElement e : invitations) {
            JsonObject inv = e.getAsJsonObject();
            if (inv.get("email").getAsString().equalsIgnoreCase(account.get("email").getAsString())
                    && !inv.has("state")
                    && (identifier == null || inv.get("identifier").getAsString().equals(identifier))) {
                return inv;
            }
        }
        if (identifier == null) return null;
        throw new ApiError(404, "identifier", "is not a pending invitation");
    }

    private static int indexOfSession(JsonArray sessions, String id) {
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getAsJsonObject().get("id").getAsString().equals(id)) return i;
        }
        return -1;
    }

    private static int averagePoints(JsonObject account) {
        JsonArray sessions = account.getAsJsonArray("brushing_sessions");
        long sum = 0;
        for (JsonElement s : sessions) sum += points(s.getAsJsonObject());
        return sessions.size() == 0 ? 0 : Math.round((float) sum / sessions.size());
    }

    private static int points(JsonObject o) {
        return o.has("points") && !o.get("points").isJsonNull() ? o.get("points").getAsInt() : 0;
    }

    /** Stores one query parameter on the account under its own name. */
    private static JsonObject set(Req r, String name) {
        r.account.addProperty(name, need(r.query, name));
        return result(true);
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new ApiError(422, name, "can't be blank");
        return value;
    }

    private static JsonObject needBody(Req r) {
        if (r.body == null) throw new ApiError(422, "body", "can't be blank");
        return r.body;
    }

    private static String string(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static JsonObject result(boolean success) {
        JsonObject out = new JsonObject();
        out.addProperty("success", success);
        return out;
    }

    private static JsonObject errors(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject errors = new JsonObject();
        errors.add(field, messages);
        return errors;
    }

    private static String now() {
        return DATE.format(Instant.now());
    }
}
