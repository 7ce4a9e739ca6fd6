package com.valnodex.app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.stub.GameServerStandIn;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Shared bootstrap for tests: one stand-in server per test JVM on a free port, the game pointed at
 * it (api.url, set before Api loads), a data folder of its own, the game's own SSL trust
 * (RaceApp.initSsl) and a headless Gdx.app/Gdx.net, unless a test set them up already.
 */
public final class TestSupport {

    public static GameServerStandIn server;

    /** An answer read off the wire: status, parsed body and headers. */
    public static class Reply {
        public int status;
        public JsonValue json;
        public Map<String, List<String>> headers;
    }

    public static synchronized GameServerStandIn start() throws Exception {
        if (server != null) return server;
        server = GameServerStandIn.start(0);
        System.setProperty("api.url", server.url());
        if (System.getProperty("app.data.dir") == null)
            System.setProperty("app.data.dir", Files.createTempDirectory("valnodex-test").toString());
        if (!Api.url.equals(server.url())) throw new IllegalStateException("Api loaded before TestSupport.start()");
        NetUtils.init();
        Method initSsl = RaceApp.class.getDeclaredMethod("initSsl");
        initSsl.setAccessible(true);
        initSsl.invoke(new RaceApp());
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        return server;
    }

    public static ObjectMap<String, Object> args(Object... kv) {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Sends through the game's own request code and waits for the answer. */
    public static Reply send(ObjectMap<String, Object> args, int reqId, String url) throws Exception {
        return send(NetUtils.createRequest(args, reqId, url));
    }

    public static Reply send(Net.HttpRequest request) throws Exception {
        final CompletableFuture<Reply> done = new CompletableFuture<Reply>();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            public void handleHttpResponse(Net.HttpResponse response) {
                Reply r = new Reply();
                r.status = response.getStatus().getStatusCode();
                r.json = new JsonReader().parse(response.getResultAsString());
                r.headers = response.getHeaders();
                done.complete(r);
            }

            public void failed(Throwable t) {
                done.completeExceptionally(t);
            }

            public void cancelled() {
                done.cancel(false);
            }
        });
        return done.get(20, TimeUnit.SECONDS);
    }
}
