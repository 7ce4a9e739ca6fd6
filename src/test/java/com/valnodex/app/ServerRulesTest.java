package com.valnodex.app;

import static com.valnodex.app.TestSupport.args;
import static com.valnodex.app.TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.valnodex.app.TestSupport.Reply;
import com.valnodex.app.data.Settings;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.MiscUtils;
import com.valnodex.app.util.NetUtils;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the stand-in server serves the game, asked through the game's own request code. */
public class ServerRulesTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // Started once for the class, before any request is sent.
        TestSupport.start();
    }

    /** Registers a user and keeps its session as the game does; returns the session. */
    private static String register(String name) throws Exception {
        // Only 201 is accepted; the new session is read from the reply's headers.
        Reply r = send(args("user_code", name, "password", "secret1", "invitation_code", null), 3, Api.REGISTER);
        assertEquals(201, r.status);
        return NetUtils.getSession(r.headers);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        assertFalse(send(args("q", "user_code_exist", "user_code", "carol"), 2, Api.AUTH_DATA).json.get("data").getBoolean("user_code_exists"));
        // A two-letter name and a five-character password are each refused with 400 and their own
        // error code before any user exists.
        Reply r = send(args("user_code", "ca", "password", "secret1"), 3, Api.REGISTER);
        assertEquals(400, r.status);
        assertEquals("USERNAME_TOO_SHORT", r.json.getString("error_code"));
        assertEquals("PASSWORD_TOO_SHORT", send(args("user_code", "carol", "password", "12345"), 3, Api.REGISTER).json.getString("error_code"));

        r = send(args("user_code", "carol", "password", "secret1"), 3, Api.REGISTER);
        assertEquals(201, r.status);
        assertEquals(3, r.json.getInt("req_id"));
        assertFalse(r.json.get("data").get(0).getString("disclaimer_text").isEmpty());
        assertNotNull(NetUtils.getSession(r.headers));
        // defaultVehicleId 7 is saved here so the login reply can be checked for it later.
        Settings settings = new Settings();
        settings.setDefault();
        settings.defaultVehicleId = 7;
        assertEquals(200, send(NetUtils.saveSettings(settings)).status);
        assertTrue(send(args("q", "user_code_exist", "user_code", "carol"), 2, Api.AUTH_DATA).json.get("data").getBoolean("user_code_exists"));
        // A taken name is refused with 409 even with another password.
        r = send(args("user_code", "carol", "password", "other12"), 3, Api.REGISTER);
        assertEquals(409, r.status);
        assertEquals("USERNAME_ALREADY_IN_USE", r.json.getString("error_code"));

        assertEquals(400, send(args("user_code", "carol", "password", "wrong!!"), 4, Api.LOGIN).status);
        r = send(args("user_code", "carol", "password", "secret1"), 4, Api.LOGIN);
        assertEquals(202, r.status);
        String session = NetUtils.getSession(r.headers);
        JsonValue row = r.json.get("data").get(0);
        // The stored settings come back as a JSON string inside the row and are parsed with libGDX
        // Json.
        assertEquals(7, new Json().fromJson(Settings.class, row.getString("settings")).defaultVehicleId.intValue());
        assertFalse(row.getBoolean("welcome_bonus_received"));
        assertEquals(200, send(args(), 14, Api.AUTO_LOGIN).status);

        // Logout replies with a different session; putting the old one back must then make
        // auto-login answer 401.
        r = send(args(), 8, Api.LOGOUT);
        assertEquals(200, r.status);
        assertFalse(session.equals(NetUtils.getSession(r.headers)));
        NetUtils.setSession(session);
        assertEquals(401, send(args(), 14, Api.AUTO_LOGIN).status);

        // After five wrong passwords in a row the correct one is refused with 429.
        for (int i = 0; i < 5; i++) assertEquals(400, send(args("user_code", "carol", "password", "wrong!!"), 4, Api.LOGIN).status);
        r = send(args("user_code", "carol", "password", "secret1"), 4, Api.LOGIN);
        assertEquals(429, r.status);
        assertEquals("TOO_MANY_FAILED_LOGIN_ATTEMPTS", r.json.getString("error_code"));
    }

    @Test
    public void badRequestKeyIsRefused() throws Exception {
        Net.HttpRequest request = NetUtils.createRequest(args("q", "user_code_exist", "user_code", "carol"), 2, Api.AUTH_DATA);
        request.setContent(request.getContent().replaceFirst("\"req_key\":\"\\w+\"", "\"req_key\":\"" + MiscUtils.hash("x") + "\""));
        Reply r = send(request);
        assertEquals(403, r.status);
        assertEquals("REQUEST_NOT_VERIFIED", r.json.getString("error_code"));
        assertEquals(2, r.json.getInt("req_id"));
    }

    @Test
    public void trackSelectionNearestFirstWithPaging() throws Exception {
        register("dave");
        double lat = 10.0, lon = 20.0;
        // Start points 0.03, 0.01 and 0.02 degrees north of the search point, so nearest-first
        // order is track 1, 2, 0.
        double[] north = {0.03, 0.01, 0.02};
        for (int i = 0; i < north.length; i++)
            assertEquals(200, send(args("q", "track", "track_code", "paging " + i, "track_path", new double[][]{{0, 0}, {0.001, 0}},
                    "track_startpoint", new double[]{lat + north[i], lon}, "track_checkpoints", new int[]{1}), 1, Api.INSERT).status);
        String filter = MiscUtils.mapToJson(args("search", "paging", "distance_min", null, "distance_max", null, "created_by_group", "GROUP_ANYONE"));
        // offset 0 with limit 2 returns the two nearest tracks; offset 2 then returns the one
        // left.
        JsonValue page = send(args("q", "race_track_selection", "lat", lat, "lon", lon, "track_filter", filter, "offset", 0, "limit", 2), 2, Api.DATA).json.get("data");
        assertEquals(2, page.size);
        assertEquals("paging 1", page.get(0).getString("track_code"));
        assertEquals("paging 2", page.get(1).getString("track_code"));
        // 0.01 degrees of latitude is about 1112 m; the delta of 2 allows for rounding.
        assertEquals(1112, page.get(0).getInt("distance"), 2);
        assertEquals(0, page.get(0).getInt("race_fee_for_user"));
        page = send(args("q", "race_track_selection", "lat", lat, "lon", lon, "track_filter", filter, "offset", 2, "limit", 2), 2, Api.DATA).json.get("data");
        assertEquals(1, page.size);
        assertEquals("paging 0", page.get(0).getString("track_code"));
    }

    @Test
    public void storedTimeRankedAgainstAnotherUsers() throws Exception {
        String erin = register("erin");
        send(args("q", "track", "track_code", "ranked", "track_path", new double[][]{{0, 0}, {0.01, 0}},
                "track_startpoint", new double[]{-30.0, 150.0}, "track_checkpoints", new int[]{1}), 1, Api.INSERT);
        JsonValue rows = send(args("q", "race_track_selection", "lat", -30.0, "lon", 150.0, "track_filter", null, "offset", 0, "limit", 1), 2, Api.DATA).json.get("data");
        int trackId = rows.get(0).getInt("track_id");
        // race_start comes before the time insert, in the same order the game uses.
        send(args("q", "race_start", "track_id", trackId), 7, Api.MANAGE);
        JsonValue erinRun = send(args("q", "track_time", "track_id", trackId, "track_time", 60000), 1, Api.INSERT).json.get("data").get(0);
        assertEquals(1, erinRun.getInt("track_time_rank"));

        register("frank");
        send(args("q", "welcome"), 2, Api.DATA);
        send(args("q", "race_start", "track_id", trackId), 7, Api.MANAGE);
        send(args("q", "race_start", "track_id", trackId), 7, Api.MANAGE);
        // After the welcome request and two starts the balance is 1000 − 100, so only 100 coins
        // were charged for both starts.
        assertEquals(1000 - 100, send(args("q", "user_data"), 2, Api.DATA).json.get("data").getInt("race_coin_balance"));
        JsonValue frankRun = send(args("q", "track_time", "track_id", trackId, "track_time", 55000), 1, Api.INSERT).json.get("data").get(0);
        // 55000 ms beats the stored 60000 ms and takes rank 1, which must raise the second user's
        // street cred.
        assertEquals(1, frankRun.getInt("track_time_rank"));
        assertTrue(frankRun.getInt("street_cred_balance_post_race") > frankRun.getInt("street_cred_balance_pre_race"));

        NetUtils.setSession(erin);
        // Back in the first user's session, 58000 ms beats their own 60000 ms but still ranks 2
        // behind 55000.
        JsonValue again = send(args("q", "track_time", "track_id", trackId, "track_time", 58000), 1, Api.INSERT).json.get("data").get(0);
        assertEquals(2, again.getInt("track_time_rank"));
        JsonValue best = send(args("q", "highscore", "t", "track", "track_id", trackId, "offset", 0, "limit", 10), 6, Api.DATA).json.get("data");
        assertEquals("frank", best.get(0).getString("user_code"));
        assertEquals(55000, best.get(0).getInt("track_time"));
        JsonValue info = send(args("q", "track_info", "track_id", trackId, "lat", -30.0, "lon", 150.0), 2, Api.DATA).json.get("data");
        // The path runs 0.01 degrees in its first coordinate, about 1112 m long.
        assertEquals(1112, info.getInt("track_length"), 2);
        // Rank 2 is the current user's best place, and two different users hold times on the
        // track.
        assertEquals(2, info.getInt("min_track_time_rank_for_user"));
        assertEquals(2, info.getInt("n_distinct_user_track_times"));
    }
}
