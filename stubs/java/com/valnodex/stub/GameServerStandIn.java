package com.valnodex.stub;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonValue.ValueType;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToLongFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's server, which is not part of this project. It answers every request the
 * game sends (see util/Api and util/NetUtils) over HTTPS with stubs/server.p12, from state it keeps
 * in memory only: accounts and sessions, vehicles, tracks, race times and coins. Run it with
 * {@code main(port)} (0 = a free port; the URL is printed) or in-process with {@link #start(int)}.
 */
public class GameServerStandIn {

    private static final String SALT = "REQUEST_SALT_PLACEHOLDER";
    private static final String KEYSTORE = "stubs/server.p12";
    private static final char[] KEYSTORE_PASSWORD = "stubpass".toCharArray();

    static final int USERNAME_MIN = 3, PASSWORD_MIN = 6, MAX_FAILED_LOGINS = 5;
    static final int WELCOME_GIFT = 1000, RACE_FEE = 100, INVITATIONS = 5;
    static final int IGC_INVITATION_SENT = 100, IGC_INVITEE_ACTIVE = 500, INVITEE_ACTIVE_THRESH = 10;
    static final int DISCLAIMER_ID = 1, NEWS_ID = 1;
    /** race-coin packs: code (the game's offer identifiers), name, coins, atlas image, price in EUR */
    static final Object[][] SHOP = {
            {"test_igc_00500", "Piggy bank", 500, "shop-piggybank", 0.99},
            {"test_igc_01200", "Wallet", 1200, "shop-wallet", 1.99},
            {"test_igc_02500", "Cash register", 2500, "shop-cashregister", 3.99},
            {"test_igc_06500", "Suitcase", 6500, "shop-suitcase", 8.99},
            {"test_igc_14000", "Vault", 14000, "shop-vault", 17.99}};
    /** brand catalog per vehicle type code: brand followed by its models */
    static final Map<String, String[][]> CATALOG = new HashMap<>();
    static {
        CATALOG.put("car", new String[][]{{"Audi", "A3", "A4", "TT"}, {"BMW", "1er", "3er", "M3"}, {"Porsche", "911", "Cayman"}, {"Volkswagen", "Golf", "Polo"}});
        CATALOG.put("motorbike", new String[][]{{"Ducati", "Monster", "Panigale"}, {"Honda", "CBR600RR"}, {"Yamaha", "MT-07", "R1"}});
        CATALOG.put("bike", new String[][]{{"Cube", "Attention", "Reaction"}, {"Trek", "Domane", "Marlin"}});
        CATALOG.put("shoes", new String[][]{{"Adidas", "Ultraboost"}, {"Nike", "Pegasus"}});
        CATALOG.put("truck", new String[][]{{"MAN", "TGX"}, {"Scania", "R 500"}});
        CATALOG.put("boat", new String[][]{{"Riva", "Aquarama"}});
    }

    public static class User {
        public int id;
        public String code, password, settings;
        public int raceCoins, streetCred, failedLogins, invitationsSent;
        public boolean disclaimerAccepted, newsSeen, welcomeReceived;
        public long created = System.currentTimeMillis(), lastSeen = created;
    }

    static class Vehicle {
        int id;
        User owner;
        String type, brand, model, version, nickname;
        Integer year;

        String name() {
            return nickname != null ? nickname : (brand + " " + model).replace("_OTHER", "?");
        }
    }

    static class Track {
        int id;
        User owner;
        String code, path, checkpoints;
        double lat, lon, length;
        long created = System.currentTimeMillis();
    }

    /** one stored track time or acceleration run */
    static class Run {
        User user;
        Vehicle vehicle;
        long ms, at = System.currentTimeMillis();
    }

    /** an answer other than 200 */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String errorCode) {
            super(errorCode);
            this.status = status;
        }
    }

    /** one request being answered */
    static class Call {
        HttpExchange ex;
        JsonValue args;
        String argsText;
        User user;
        int status = 200;
        String cookie;
    }

    // what the tests may change: the revisions the revision check compares with, the texts shown
    public int revisionNecessary = 1013, revisionRecommended = 1013;
    public String disclaimerText = "Racing takes place on public roads at your own risk. Obey the traffic rules.";
    public String newsText = "Welcome to the new season.";
    public final List<String> uploadedLogs = new ArrayList<>();
    /** requests ("path" or "path?q") answered with this status and no data */
    public final Map<String, Integer> refuse = new ConcurrentHashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Track> tracks = new ArrayList<>();
    /** runs per "track:id" or "race:id", and race starts per that key and user */
    private final Map<String, List<Run>> runs = new HashMap<>();
    private final Map<String, Integer> starts = new HashMap<>();
    private final List<String> raceCodes = new ArrayList<>();
    private final Map<String, User> invitations = new HashMap<>();
    private final Set<String> invitedEmails = new HashSet<>();
    private int deviceInfoIds;
    private HttpsServer server;

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    /** Starts a stand-in on localhost; port 0 takes a free one. */
    public static GameServerStandIn start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        GameServerStandIn s = new GameServerStandIn();
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String code) {
        return users.get(code);
    }

    // ------------------------------------------------------------------ envelope

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        long reqId = -1;
        Call c = new Call();
        c.ex = ex;
        JsonValue out = new JsonValue(ValueType.object);
        try (InputStream in = ex.getRequestBody()) {
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct == null || !ct.startsWith("application/json")) throw new Refusal(400, "CONTENT_TYPE_MUST_BE_JSON");
            JsonValue body = new JsonReader().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JsonValue id = field(body, "req_id"), args = field(body, "req_args"), key = field(body, "req_key");
            reqId = id == null ? -1 : id.asLong();
            c.argsText = args == null ? null : args.asString();
            if (c.argsText == null || key == null || !md5(SALT + c.argsText).equals(key.asString()))
                throw new Refusal(403, "REQUEST_NOT_VERIFIED");
            c.args = new JsonReader().parse(c.argsText);
            String q = c.args.getString("q", null);
            Integer refused = refuse.get(q == null ? path : path + "?" + q);
            if (refused != null) throw new Refusal(refused, "REFUSED");
            c.user = sessions.get(session(ex));
            if (c.user != null) c.user.lastSeen = System.currentTimeMillis();
            JsonValue data = answer(path, c.args.getString("q", null), c);
            out.addChild("data", data);
        } catch (Refusal r) {
            c.status = r.status;
            out.addChild("error_code", new JsonValue(r.getMessage()));
        } catch (RuntimeException e) { // malformed request
            c.status = 400;
            out.addChild("error_code", new JsonValue(String.valueOf(e.getMessage())));
        }
        out.addChild("req_id", new JsonValue(reqId));
        System.err.println("stand-in: /" + path + " " + (c.args != null ? c.args.getString("q", "") : "") + " -> " + c.status);
        byte[] bytes = out.toJson(JsonWriter.OutputType.json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        // putAll keeps the name's case: the game looks the header up as "Set-Cookie" exactly
        if (c.cookie != null) ex.getResponseHeaders().putAll(Map.of("Set-Cookie", List.of("session=" + c.cookie + "; Path=/; HttpOnly")));
        ex.sendResponseHeaders(c.status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** An envelope field; NetUtils.saveSettings sends each one wrapped as {"value": x}, the other requests plain. */
    private static JsonValue field(JsonValue body, String name) {
        JsonValue f = body.get(name);
        return f != null && f.isObject() ? f.get("value") : f;
    }

    private JsonValue answer(String path, String q, Call c) {
        String key = q == null ? path : path + "?" + q;
        switch (key) { // requests that need no session
            case "auth/data?revision_update_info": return revisionInfo(c);
            case "auth/data?user_code_exist": return obj("user_code", c.args.getString("user_code"), "user_code_exists", users.containsKey(c.args.getString("user_code")));
            case "register": return register(c);
            case "login": return login(c);
            case "invitation_code": return obj("is_valid", invitations.containsKey(c.args.getString("invitation_code", "")));
            case "logout":
                sessions.remove(session(c.ex));
                c.cookie = UUID.randomUUID().toString(); // a session of no one
                return v(null);
            case "upload_log":
                uploadedLogs.add(c.args.getString("log", null));
                return v(null);
        }
        if (c.user == null) throw new Refusal(401, "USER_NOT_FOUND");
        User u = c.user;
        switch (key) {
            case "auto_login": return arr(loginRow(u));
            case "post/settings": u.settings = c.argsText; return v(null);
            case "auth/insert?disclaimer_accepted": u.disclaimerAccepted |= c.args.getInt("disclaimer_id") == DISCLAIMER_ID; return v(null);
            case "auth/insert?news_seen": u.newsSeen |= c.args.getInt("news_id") == NEWS_ID; return v(null);
            case "data?welcome": {
                int gift = u.welcomeReceived ? 0 : WELCOME_GIFT;
                u.welcomeReceived = true;
                u.raceCoins += gift;
                return arr(obj("igc_received", gift));
            }
            case "data?user_data": return obj("user_id", u.id, "user_code", u.code,
                    "ip_address", c.ex.getRemoteAddress().getAddress().getHostAddress(), "ip_address_country_code", "",
                    "race_coin_balance", u.raceCoins, "race_coin_balance_rank", rank(u, users.values(), x -> x.raceCoins),
                    "street_cred_balance", u.streetCred, "street_cred_balance_rank", rank(u, users.values(), x -> x.streetCred));
            case "data?userdata": return obj("streetcred_balance_rank", rank(u, users.values(), x -> x.streetCred), "user_code", u.code, "streetcred_balance", u.streetCred);
            case "data?profile": return arr(profile(u));
            case "data?garage": {
                List<Object> rows = new ArrayList<>();
                for (Vehicle x : vehicles) if (x.owner == u) rows.add(obj("id", x.id, "vehicle_type_code", x.type,
                        "vehicle_brand_code", x.brand, "vehicle_model_code", x.model, "version", x.version, "year", x.year, "nickname", x.nickname));
                return v(rows);
            }
            case "data?brands": case "data?models": {
                List<Object> names = new ArrayList<>();
                for (String[] brand : CATALOG.getOrDefault(c.args.getString("vehicle_type_code"), new String[0][])) {
                    if (q.equals("brands")) names.add(brand[0]);
                    else if (brand[0].equals(c.args.getString("vehicle_brand_code"))) names.addAll(Arrays.asList(brand).subList(1, brand.length));
                }
                return v(names);
            }
            case "insert?vehicle_main_info": {
                Vehicle x = new Vehicle();
                x.id = vehicles.size() + 1;
                x.owner = u;
                x.type = c.args.getString("vehicle_type_code");
                x.brand = c.args.getString("vehicle_brand_code");
                x.model = c.args.getString("vehicle_model_code");
                vehicles.add(x);
                return obj("vehicle_id", x.id);
            }
            case "insert?vehicle_additional_info": {
                Vehicle x = vehicle(u, c.args.getInt("vehicle_id"));
                x.version = blankToNull(c.args.getString("vehicle_version", null));
                String year = blankToNull(c.args.getString("vehicle_year", null));
                x.year = year == null ? null : Integer.valueOf(year);
                x.nickname = blankToNull(c.args.getString("vehicle_nickname", null));
                return v(null);
            }
            case "insert?track": {
                Track t = new Track();
                t.id = tracks.size() + 1;
                t.owner = u;
                t.code = c.args.getString("track_code");
                JsonValue start = c.args.get("track_startpoint"), path2 = c.args.get("track_path");
                t.lat = start.getDouble(0);
                t.lon = start.getDouble(1);
                for (int i = 1; i < path2.size; i++)
                    t.length += meters(t.lat + path2.get(i - 1).getDouble(0), t.lon + path2.get(i - 1).getDouble(1),
                            t.lat + path2.get(i).getDouble(0), t.lon + path2.get(i).getDouble(1));
                t.path = path2.toJson(JsonWriter.OutputType.json);
                t.checkpoints = c.args.get("track_checkpoints").toJson(JsonWriter.OutputType.json);
                tracks.add(t);
                return v(null);
            }
            case "data?race_track_selection": case "data?highscore": {
                String t = c.args.getString("t", "");
                if (q.equals("highscore") && t.equals("streetcred")) return page(c, streetCredRows());
                if (q.equals("highscore") && t.equals("track")) return page(c, trackTimeRows(track(c.args.getInt("track_id"))));
                List<Object> rows = new ArrayList<>();
                for (Track x : nearest(c)) {
                    double d = meters(c.args.getDouble("lat"), c.args.getDouble("lon"), x.lat, x.lon);
                    if (q.equals("highscore")) {
                        Run best = best(runs("track:" + x.id), null);
                        rows.add(obj("track_id", x.id, "track_code", x.code, "distance", Math.round(d),
                                "record_time", best == null ? null : best.ms, "record_user_code", best == null ? null : best.user.code));
                    } else {
                        rows.add(obj("track_id", x.id, "track_code", x.code, "distance", Math.round(d),
                                "n_races_of_user", starts("track:" + x.id, u), "race_fee_for_user", fee("track:" + x.id, u)));
                    }
                }
                return page(c, rows);
            }
            case "data?track_info": return trackInfo(track(c.args.getInt("track_id")), u, c);
            case "data?track_data_for_race": {
                int id = c.args.getInt("track_id");
                if (id < 1 || id > tracks.size()) return arr();
                Track t = tracks.get(id - 1);
                return arr(obj("track_id", t.id, "track_code", t.code, "track_startpoint", v(Arrays.asList(t.lat, t.lon)),
                        "track_path", new JsonReader().parse(t.path), "track_checkpoints", new JsonReader().parse(t.checkpoints)));
            }
            case "data?race_data": return raceData(c.args.getString("race_code"), u);
            case "manage?race_start": {
                String k = c.args.has("race_id") ? "race:" + raceId(c.args.getInt("race_id")) : "track:" + track(c.args.getInt("track_id")).id;
                int fee = fee(k, u);
                if (u.raceCoins < fee) throw new Refusal(402, "NOT_ENOUGH_RACE_COINS");
                u.raceCoins -= fee;
                starts.merge(k + "#" + u.id, 1, Integer::sum);
                return v(null);
            }
            case "insert?track_time": return arr(storeRun("track:" + track(c.args.getInt("track_id")).id, "track_time_rank", c.args.getLong("track_time"), u, c));
            case "insert?race_finished": return arr(storeRun("race:" + raceId(c.args.getInt("race_id")), "race_finished_rank", c.args.getLong("race_time"), u, c));
            case "data?shop_items": {
                List<Object> rows = new ArrayList<>();
                for (Object[] item : SHOP) rows.add(obj("shop_item_code", item[0], "shop_item_nickname", item[1], "igc_amount", item[2],
                        "google_id", item[0], "apple_id", item[0], "image_code", item[3], "price_currency", "EUR", "price", item[4]));
                return v(rows);
            }
            case "manage?upload_transaction": {
                User to = users.get(c.args.getString("credit_user_code"));
                for (Object[] item : SHOP) if (to != null && item[0].equals(c.args.getString("item_code"))) {
                    to.raceCoins += (Integer) item[2];
                    return v(null);
                }
                throw new Refusal(404, "NOT_FOUND");
            }
            case "inv/data?invitation_screen_data": return obj("invitations_left", INVITATIONS - u.invitationsSent,
                    "igc_bonus_invitation_sent", IGC_INVITATION_SENT, "igc_bonus_invitee_active", IGC_INVITEE_ACTIVE,
                    "igc_bonus_invitee_active_thresh", INVITEE_ACTIVE_THRESH);
            case "inv/data?invitation_code_check_email": {
                String email = c.args.getString("email", "").trim();
                return obj("is_valid", emailInvitable(email, u), "email", email);
            }
            case "send_invite": {
                String email = c.args.getString("email", "").trim();
                if (!emailInvitable(email, u)) throw new Refusal(400, "INVITATION_INVALID");
                invitedEmails.add(email.toLowerCase());
                invitations.put(UUID.randomUUID().toString().substring(0, 8), u); // the code the e-mail would carry
                u.invitationsSent++;
                u.raceCoins += IGC_INVITATION_SENT;
                return obj("igc_received", IGC_INVITATION_SENT, "igc_balance", u.raceCoins, "email", email);
            }
        }
        throw new Refusal(404, "NOT_FOUND");
    }

    // ------------------------------------------------------------------ accounts

    private JsonValue revisionInfo(Call c) {
        int rev = c.args.getInt("rev_id", 0);
        boolean necessary = rev < revisionNecessary, recommended = rev < revisionRecommended;
        return obj("is_update_necessary", necessary, "is_update_recommended", recommended,
                "message", necessary || recommended ? "Revision " + Math.max(revisionNecessary, revisionRecommended) + " is available." : "",
                "update_link", "https://" + c.ex.getRequestHeaders().getFirst("Host") + "/update", "device_info_id", ++deviceInfoIds);
    }

    private JsonValue register(Call c) {
        String code = c.args.getString("user_code", ""), password = c.args.getString("password", "");
        String invitation = c.args.getString("invitation_code", null);
        if (code.isEmpty()) throw new Refusal(400, "USERNAME_IS_EMPTY");
        if (code.length() < USERNAME_MIN) throw new Refusal(400, "USERNAME_TOO_SHORT");
        if (password.isEmpty()) throw new Refusal(400, "PASSWORD_IS_EMPTY");
        if (password.length() < PASSWORD_MIN) throw new Refusal(400, "PASSWORD_TOO_SHORT");
        if (users.containsKey(code)) throw new Refusal(409, "USERNAME_ALREADY_IN_USE");
        if (invitation != null && invitations.remove(invitation) == null) throw new Refusal(400, "INVITATION_INVALID");
        User u = new User();
        u.id = users.size() + 1;
        u.code = code;
        u.password = password;
        users.put(code, u);
        c.cookie = newSession(u);
        c.status = 201;
        return arr(obj("disclaimer_id", DISCLAIMER_ID, "disclaimer_text", disclaimerText));
    }

    private JsonValue login(Call c) {
        User u = users.get(c.args.getString("user_code", ""));
        if (u != null && u.failedLogins >= MAX_FAILED_LOGINS) throw new Refusal(429, "TOO_MANY_FAILED_LOGIN_ATTEMPTS");
        if (u == null || !u.password.equals(c.args.getString("password", ""))) {
            if (u != null) u.failedLogins++;
            throw new Refusal(400, "USER_NOT_FOUND");
        }
        u.failedLogins = 0;
        c.cookie = newSession(u);
        c.status = 202;
        return arr(loginRow(u));
    }

    private JsonValue loginRow(User u) {
        return obj("settings", u.settings, "disclaimer_id", DISCLAIMER_ID, "disclaimer_text", u.disclaimerAccepted ? "" : disclaimerText,
                "news_id", NEWS_ID, "news_text", u.newsSeen ? "" : newsText, "welcome_bonus_received", u.welcomeReceived);
    }

    private String newSession(User u) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, u);
        return s;
    }

    private static String session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String part : cookie.split(";\\s*")) if (part.startsWith("session=")) return part.substring(8);
        return null;
    }

    private boolean emailInvitable(String email, User u) {
        return email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$") && !invitedEmails.contains(email.toLowerCase()) && u.invitationsSent < INVITATIONS;
    }

    private JsonValue profile(User u) {
        Collection<User> all = users.values();
        Map<User, long[]> stats = new HashMap<>(); // tracks created, track times, their sum, last race
        for (User x : all) stats.put(x, new long[4]);
        for (Track t : tracks) stats.get(t.owner)[0]++;
        Map<String, Integer> trackUse = new HashMap<>(), vehicleUse = new HashMap<>();
        for (Map.Entry<String, List<Run>> e : runs.entrySet()) for (Run r : e.getValue()) {
            long[] s = stats.get(r.user);
            s[3] = Math.max(s[3], r.at);
            if (!e.getKey().startsWith("track:")) continue;
            s[1]++;
            s[2] += r.ms;
            if (r.user != u) continue;
            trackUse.merge(tracks.get(Integer.parseInt(e.getKey().substring(6)) - 1).code, 1, Integer::sum);
            if (r.vehicle != null) vehicleUse.merge(r.vehicle.name(), 1, Integer::sum);
        }
        long[] s = stats.get(u);
        long now = System.currentTimeMillis();
        return obj("user_count", all.size(), "user_code", u.code, "member_for", (now - u.created) / 1000,
                "streetcred_balance", u.streetCred, "streetcred_balance_rank", rank(u, all, x -> x.streetCred), "racecoin_balance", u.raceCoins,
                "most_used_vehicle_nickname", mostUsed(vehicleUse), "most_used_track_code", mostUsed(trackUse),
                "track_count", s[0], "track_count_rank", rank(u, all, x -> stats.get(x)[0]),
                "track_time_count", s[1], "track_time_count_rank", rank(u, all, x -> stats.get(x)[1]),
                "track_time_sum", s[2], "track_time_sum_rank", rank(u, all, x -> stats.get(x)[2]),
                "last_race_before", s[3] == 0 ? null : (now - s[3]) / 1000, "vehicle_count", vehicles.stream().filter(x -> x.owner == u).count());
    }

    // ------------------------------------------------------------------ tracks and races

    private Track track(int id) {
        if (id < 1 || id > tracks.size()) throw new Refusal(404, "NOT_FOUND");
        return tracks.get(id - 1);
    }

    private Vehicle vehicle(User u, int id) {
        if (id < 1 || id > vehicles.size() || vehicles.get(id - 1).owner != u) throw new Refusal(404, "NOT_FOUND");
        return vehicles.get(id - 1);
    }

    private int raceId(int id) {
        if (id < 1 || id > raceCodes.size()) throw new Refusal(404, "NOT_FOUND");
        return id;
    }

    private List<Run> runs(String key) {
        return runs.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private int starts(String key, User u) {
        return starts.getOrDefault(key + "#" + u.id, 0);
    }

    /** the first race on a track (or of a race code) is free */
    private int fee(String key, User u) {
        return starts(key, u) == 0 ? 0 : RACE_FEE;
    }

    /** Tracks matching track_filter, nearest start first. */
    private List<Track> nearest(Call c) {
        double lat = c.args.getDouble("lat"), lon = c.args.getDouble("lon");
        String text = c.args.getString("track_filter", null);
        JsonValue f = text == null ? new JsonValue(ValueType.object) : new JsonReader().parse(text);
        String search = f.getString("search", null), group = f.getString("created_by_group", null);
        JsonValue min = f.get("distance_min"), max = f.get("distance_max");
        List<Track> list = new ArrayList<>();
        for (Track t : tracks) {
            double d = meters(lat, lon, t.lat, t.lon);
            if (search != null && !t.code.toLowerCase().contains(search.toLowerCase())) continue;
            if (min != null && !min.isNull() && d < min.asDouble()) continue;
            if (max != null && !max.isNull() && d > max.asDouble()) continue;
            if ("GROUP_USER".equals(group) && t.owner != c.user) continue;
            list.add(t);
        }
        list.sort(Comparator.comparingDouble(t -> meters(lat, lon, t.lat, t.lon)));
        return list;
    }

    private JsonValue page(Call c, List<Object> rows) {
        int from = Math.min(rows.size(), Math.max(0, c.args.getInt("offset", 0)));
        return v(rows.subList(from, Math.min(rows.size(), from + Math.max(0, c.args.getInt("limit", 100)))));
    }

    private List<Object> streetCredRows() {
        List<User> list = new ArrayList<>(users.values());
        list.sort(Comparator.comparingInt((User x) -> -x.streetCred).thenComparingInt(x -> x.id));
        List<Object> rows = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (User x : list) rows.add(obj("streetcred_balance_rank", rank(x, list, y -> y.streetCred), "user_code", x.code,
                "streetcred_balance", x.streetCred, "last_online", (now - x.lastSeen) / 1000));
        return rows;
    }

    private List<Object> trackTimeRows(Track t) {
        List<Run> list = new ArrayList<>(runs("track:" + t.id));
        list.sort(Comparator.comparingLong(r -> r.ms));
        List<Object> rows = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Run r : list) rows.add(obj("user_code", r.user.code, "track_time", r.ms, "vehicle_name", r.vehicle == null ? "" : r.vehicle.name(),
                "track_time_inserted", (now - r.at) / 1000));
        return rows;
    }

    private JsonValue trackInfo(Track t, User u, Call c) {
        List<Run> all = runs("track:" + t.id);
        Run best = best(all, null), mine = best(all, u);
        long now = System.currentTimeMillis();
        return obj("track_id", t.id, "track_code", t.code, "track_path", new JsonReader().parse(t.path),
                "track_startpoint", v(Arrays.asList(t.lat, t.lon)), "track_checkpoints", new JsonReader().parse(t.checkpoints),
                "track_length", Math.round(t.length), "track_inserted_before", (now - t.created) / 1000, "track_inserted_by_user_code", t.owner.code,
                "distance_to_startpoint", Math.round(meters(c.args.getDouble("lat"), c.args.getDouble("lon"), t.lat, t.lon)),
                "race_fee_for_user", fee("track:" + t.id, u), "n_track_times_for_user", all.stream().filter(r -> r.user == u).count(),
                "min_track_time", best == null ? null : best.ms, "min_track_time_user_code", best == null ? null : best.user.code,
                "min_track_time_inserted", best == null ? null : date(best.at), "min_track_time_inserted_before", best == null ? null : (now - best.at) / 1000,
                "n_track_times", all.size(), "n_distinct_user_track_times", all.stream().map(r -> r.user).distinct().count(),
                "min_track_time_for_user", mine == null ? null : mine.ms, "min_track_time_inserted_for_user", mine == null ? null : date(mine.at),
                "min_track_time_for_user_vehicle_desc", mine == null || mine.vehicle == null ? null : mine.vehicle.name(),
                "min_track_time_rank_for_user", mine == null ? null : all.stream().filter(r -> r.ms < mine.ms).count() + 1);
    }

    /** Limits of an acceleration run from its code, e.g. KMH_0_TO_100: standing start, finish at 100 km/h. */
    private JsonValue raceData(String code, User u) {
        String[] p = code.split("_");
        if (p.length != 4 || !p[0].equals("KMH") || !p[2].equals("TO")) throw new Refusal(404, "NOT_FOUND");
        double from = Integer.parseInt(p[1]) / 3.6, to = Integer.parseInt(p[3]) / 3.6;
        if (!raceCodes.contains(code)) raceCodes.add(code);
        int id = raceCodes.indexOf(code) + 1;
        return obj("race_id", id, "race_fee_for_user", fee("race:" + id, u), "start_min_speed", from, "start_max_speed", from + 1.0,
                "trigger_max_distance_from_startpoint", 10, "finish_min_speed", to);
    }

    /** Stores a run, ranks it among all runs of its key and pays street cred by that rank. */
    private JsonValue storeRun(String key, String rankName, long ms, User u, Call c) {
        Run r = new Run();
        r.user = u;
        r.ms = ms;
        r.vehicle = c.args.has("vehicle_id") && !c.args.get("vehicle_id").isNull() ? vehicle(u, c.args.getInt("vehicle_id")) : null;
        List<Run> list = runs(key);
        list.add(r);
        long rank = list.stream().filter(x -> x.ms < ms).count() + 1;
        int pre = u.streetCred;
        u.streetCred += Math.max(0, 11 - (int) rank) * 10;
        return obj(rankName, rank, "street_cred_rank", rank(u, users.values(), x -> x.streetCred),
                "street_cred_balance_pre_race", pre, "street_cred_balance_post_race", u.streetCred);
    }

    private static Run best(List<Run> list, User u) {
        Run best = null;
        for (Run r : list) if ((u == null || r.user == u) && (best == null || r.ms < best.ms)) best = r;
        return best;
    }

    // ------------------------------------------------------------------ helpers

    /** 1 + the number of users with more */
    private static long rank(User u, Collection<User> all, ToLongFunction<User> f) {
        return all.stream().filter(x -> f.applyAsLong(x) > f.applyAsLong(u)).count() + 1;
    }

    private static String mostUsed(Map<String, Integer> uses) {
        return uses.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    private static String blankToNull(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String date(long millis) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    /** great-circle distance in metres */
    static double meters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonValue v(Object o) {
        if (o == null) return new JsonValue(ValueType.nullValue);
        if (o instanceof JsonValue) return (JsonValue) o;
        if (o instanceof String) return new JsonValue((String) o);
        if (o instanceof Boolean) return new JsonValue((Boolean) o);
        if (o instanceof Double || o instanceof Float) return new JsonValue(((Number) o).doubleValue());
        if (o instanceof Number) return new JsonValue(((Number) o).longValue());
        JsonValue a = new JsonValue(ValueType.array);
        for (Object e : (Iterable<?>) o) a.addChild(v(e));
        return a;
    }

    static JsonValue obj(Object... kv) {
        JsonValue o = new JsonValue(ValueType.object);
        for (int i = 0; i < kv.length; i += 2) o.addChild((String) kv[i], v(kv[i + 1]));
        return o;
    }

    static JsonValue arr(Object... rows) {
        return v(Arrays.asList(rows));
    }
}
