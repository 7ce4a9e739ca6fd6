/*
 * Runs the real game on the test thread against a local HTTP server by swapping libGDX's static
 * Gdx.app, Gdx.net, Gdx.graphics, Gdx.input and Gdx.gl for proxies and Mockito mocks. As a result,
 * frames and posted callbacks happen only when a test pumps. start sets up the server, properties
 * and network once per JVM, and launch rebuilds the game's state for each test. The waiting
 * helpers loop pump with short sleeps, and the stage helpers walk the actor tree and fire
 * synthetic InputEvents at widgets. All of this shares static fields, so the order is start, then
 * launch, then pump-based waits.
 */
package com.valnodex.app;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.desktop.DesktopLauncher;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.SimUtils;
import com.valnodex.stub.BillingStandIn;
import com.valnodex.stub.GameServerStandIn;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Shared bootstrap for tests: one stand-in server per test JVM on a free port ({@link #server}),
 * the game pointed at it (api.url, set before Api loads), a data folder of its own, the game's own
 * SSL trust (RaceApp.initSsl) and a headless Gdx.app/Gdx.net; {@link #send} asks the stand-in
 * through the game's request code.
 * <p>
 * Driving the real game: {@link #launch} starts a fresh {@link RaceApp} (create, resize 480x800)
 * on the test thread over the headless backend, with a mocked GL20, a mocked {@link Input} and a
 * Gdx.app whose postRunnable queues for {@link #pump}: one frame, the queued runnables and then
 * RaceApp.render (stage.act by {@link #delta} game seconds, the screen). Only HTTP answers come
 * from other threads, and the game posts them. SimUtils' timer is not started, so only fixes fed
 * by {@link #fix} arrive; Gdx.app.exit() only sets {@link #exited}; {@link #offline} fails chosen
 * requests as with no network, and the stand-in's {@code refuse} answers chosen ones with an error status. {@link #atMainMenu} logs a
 * new user in; {@link #register} makes one on the stand-in ({@link #unique} names, {@link #PASSWORD});
 * {@link #installBilling} puts in the billing stand-in as DesktopLauncher does.
 * <ul>
 * <li>waiting: {@link #waitFor}, {@link #waitForScreen}, {@link #waitForText} pump until true or
 * fail after 20 s naming the screen and labels; {@link #idle} pumps for a while;</li>
 * <li>the stage: {@link #all}, {@link #find} (by a label's text or an atlas image's name, the
 * topmost first), {@link #shows};</li>
 * <li>a user's input: {@link #tap} (touchDown+touchUp at the actor: ClickListener, a Button's
 * ChangeEvent, an ActorGestureListener's tap), {@link #change}, {@link #type} and
 * {@link #textInput} (answers Gdx.input.getTextInput).</li>
 * </ul>
 * A test changing the stand-in's knobs or Config puts them back.
 */
public final class TestSupport {

    /**
     * Null until start; the same instance then serves every test in the JVM.
     */
    public static GameServerStandIn server;
    public static final String PASSWORD = "secret1";
    public static final int WIDTH = 480, HEIGHT = 800;
    /** the running game, and the game seconds each {@link #pump} advances */
    public static RaceApp game;
    /**
     * Read by the mocked Gdx.graphics.getDeltaTime. launch resets it to 1/30, so a test that
     * changes it does not affect the next one.
     */
    public static float delta = 1 / 30f;
    /** set when the game called Gdx.app.exit() */
    public static boolean exited;
    /** the game's requests it matches fail as with no network: failed(ConnectException) from another thread; {@link #launch} resets it */
    public static volatile Predicate<Net.HttpRequest> offline = r -> false;

    /**
     * Runnables the game posts, including ones posted from HTTP threads. Every access locks on the
     * list itself.
     */
    private static final List<Runnable> posted = new ArrayList<Runnable>();
    /**
     * The HeadlessApplication's Gdx.app, captured on the first launch before the proxy replaces
     * it. The proxy forwards every unhandled call here.
     */
    private static Application backend;
    private static Net net; // the real one: send's requests are never offline
    /**
     * handles hands out a fresh nonzero id to each GL create call. users numbers the names from
     * unique and is never reset.
     */
    private static int handles, users;

    /** An answer read off the wire: status, parsed body and headers. */
    public static class Reply {
        public int status;
        public JsonValue json;
        public Map<String, List<String>> headers;
    }

    /**
     * Synchronized and idempotent: the first call does the setup and every later call just returns
     * the server. The properties must be set before anything loads Api, which is why Api.url is
     * checked afterwards.
     */
    public static synchronized GameServerStandIn start() throws Exception {
        if (server != null) return server;
        server = GameServerStandIn.start(0);
        System.setProperty("api.url", server.url());
        // A temporary data folder is made only when no app.data.dir was given.
        if (System.getProperty("app.data.dir") == null)
            System.setProperty("app.data.dir", Files.createTempDirectory("valnodex-test").toString());
        // If Api was loaded earlier it keeps another url and requests would miss this server, so
        // setup fails at once.
        if (!Api.url.equals(server.url())) throw new IllegalStateException("Api loaded before TestSupport.start()");
        NetUtils.init();
        // initSsl is private, so it is called by reflection on a throwaway RaceApp instance.
        Method initSsl = RaceApp.class.getDeclaredMethod("initSsl");
        initSsl.setAccessible(true);
        initSsl.invoke(new RaceApp());
        // HeadlessApplication sets Gdx.app and Gdx.net as a side effect; the empty
        // ApplicationAdapter does nothing per frame.
        if (Gdx.app == null) new HeadlessApplication(new ApplicationAdapter() {});
        net = Gdx.net;
        // Every Net call goes to the real net except sendHttpRequest for requests that offline
        // matches. Those get failed(ConnectException) on a new thread, like a real connection
        // error, and never reach the server.
        Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[] {Net.class}, (p, m, a) -> {
            if (!m.getName().equals("sendHttpRequest") || !offline.test((Net.HttpRequest) a[0])) return m.invoke(net, a);
            new Thread(() -> ((Net.HttpResponseListener) a[1]).failed(new ConnectException("offline"))).start();
            return null;
        });
        return server;
    }

    /**
     * A fresh game as at a first start: no user data, cookie or "registered" file, no store; with
     * sessionCookie (may be null) stored as the game stores it, so it logs in by itself.
     */
    public static RaceApp launch(String sessionCookie) throws Exception {
        // Tests may call launch without start, so it is called here; after the first time it
        // returns at once.
        start();
        delta = 1 / 30f;
        // Only the first launch captures the backend; later Gdx.app is the previous proxy, which
        // must not be wrapped again.
        if (backend == null) backend = Gdx.app;
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class}, (p, m, a) -> {
            switch (m.getName()) {
                // Nothing runs on the spot: the runnable waits in posted until pump, which keeps
                // all game callbacks on the test thread.
                case "postRunnable": synchronized (posted) { posted.add((Runnable) a[0]); } return null;
                case "exit": exited = true; return null;
                case "setLogLevel": return null; // the backend's info level: the game's debug log is noise here
                default: return m.invoke(backend, a);
            }
        });
        // A fixed 480x800 screen and a delta taken from the field, so layout and timing depend
        // only on the test.
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return WIDTH; }
            public int getHeight() { return HEIGHT; }
            public int getBackBufferWidth() { return WIDTH; }
            public int getBackBufferHeight() { return HEIGHT; }
            public float getDeltaTime() { return delta; }
        };
        Gdx.input = mock(Input.class);
        // Shader compile and link queries report success by writing 1 into the buffer's first
        // slot. Create and gen calls return fresh ids, and every other GL call gets Mockito's
        // defaults (0, false or null).
        Gdx.gl = Gdx.gl20 = mock(GL20.class, inv -> {
            switch (inv.getMethod().getName()) {
                case "glGetShaderiv": case "glGetProgramiv": // compile and link status: success
                    int what = inv.getArgument(1);
                    if (what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS) ((IntBuffer) inv.getArgument(2)).put(0, 1);
                    return null;
                case "glCreateShader": case "glCreateProgram": case "glGenTexture": case "glGenBuffer": return ++handles;
                default: return RETURNS_DEFAULTS.answer(inv);
            }
        });
        // Dropping queued runnables keeps callbacks from the previous game, such as a late HTTP
        // answer, from running against the new one.
        synchronized (posted) { posted.clear(); }
        exited = false;
        offline = r -> false;
        // An earlier game may have started SimUtils' timer; stopping it here leaves fix as the
        // only source of locations.
        SimUtils.stopTimer();
        // Clearing user data, the session, the cookie file and the registered marker makes this a
        // first start. The cookie is written again only when one is given.
        RaceApp.userData = null;
        NetUtils.cleanupSession();
        NetUtils.deleteSessionCookie();
        Config.FH_REGISTERED.delete();
        if (sessionCookie != null) Config.FH_COOKIE.writeString(sessionCookie, false, "UTF-8");
        // No platform resolver and no purchase manager, so the game starts without a store until
        // installBilling adds one.
        RaceApp.setPlatformResolver(null);
        PurchaseSystem.setManager(null);
        game = new RaceApp();
        // IS_SIMULATED_GPS is turned off only for create and restored in finally even if create
        // throws. The simulated start location is then set by hand.
        boolean simulated = Config.IS_SIMULATED_GPS;
        Config.IS_SIMULATED_GPS = false; // create() would start SimUtils' timer
        try {
            game.create();
        } finally {
            Config.IS_SIMULATED_GPS = simulated;
        }
        if (simulated) game.lastLocation = SimUtils.SIM_LOCATION.ALTWIESENSTRASSE.getLocation(); // as create() sets it
        game.resize(WIDTH, HEIGHT);
        return game;
    }

    /**
     * A fresh game at the main menu, logged in by its stored cookie as a new user name (see
     * {@link #register}) who accepted the disclaimer and has seen the news and the welcome screen
     * (no coins given); waits for the user's data too.
     */
    public static RaceApp atMainMenu(String name) throws Exception {
        String session = register(name);
        GameServerStandIn.User u = server.user(name);
        u.disclaimerAccepted = u.welcomeReceived = u.newsSeen = true;
        launch(session);
        waitForScreen(MainMenuScreen.class);
        // The main menu screen alone does not show that the user's data have arrived; a non-null
        // userId does.
        waitFor("user data", () -> RaceApp.userData != null && RaceApp.userData.userId != null);
        return game;
    }

    /** Registers name with {@link #PASSWORD} on the stand-in; returns its session cookie. */
    public static String register(String name) throws Exception {
        start();
        // Sends the REGISTER request built by the game's own createRequest; any status but 201
        // fails the test.
        Reply r = send(args("user_code", name, "password", PASSWORD), 3, Api.REGISTER);
        if (r.status != 201) throw new AssertionError("register " + name + ": " + r.status);
        // The session is the text between the first '=' and the first ';' of the first Set-Cookie
        // header. For example, "sid=abc; Path=/" gives "abc". The header must contain a ';' after
        // the value.
        String cookie = r.headers.get("Set-Cookie").get(0);
        return cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf(';'));
    }

    /** A user name no test used yet in this JVM. */
    public static String unique(String prefix) {
        // For example, unique("driver") after two earlier calls returns "driver3"; names stay
        // unique across all tests in the JVM.
        return prefix + (++users);
    }

    /** Installs the billing stand-in through DesktopLauncher's own installStore, with the game's observer and offers. */
    public static BillingStandIn installBilling() {
        BillingStandIn billing = new BillingStandIn();
        DesktopLauncher.installStore(game, billing);
        return billing;
    }

    /** One frame: runs what was posted before it, then RaceApp.render. */
    public static void pump() {
        Runnable[] due;
        // A snapshot is taken under the lock and run outside it. HTTP threads can post meanwhile,
        // and a runnable that posts another sees it run on the next frame, not this one.
        synchronized (posted) {
            due = posted.toArray(new Runnable[0]);
            posted.clear();
        }
        // Posted runnables run before render, so an HTTP answer the game posted is reflected on
        // screen in the same frame.
        for (Runnable r : due) r.run();
        game.render();
    }

    /** Pumps until condition holds; fails after 20 s naming what and the stage's state. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is in real time. The condition is tested before each frame, so a condition
        // that already holds returns without pumping.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain for " + what + "; " + state());
            pump();
            // The 2 ms pause between frames gives HTTP threads time to answer and post.
            sleep(2);
        }
    }

    public static <T> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(game.getScreen()));
        return type.cast(game.getScreen());
    }

    public static void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> shows(text));
    }

    /** Pumps for millis of real time, e.g. to see that an answer changes nothing. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump();
            sleep(2);
        }
    }

    /** Every visible actor of type on the stage, in drawing order: the topmost last. */
    public static <T extends Actor> List<T> all(Class<T> type) {
        return under(game.stage.getRoot(), type, new ArrayList<T>());
    }

    /** The topmost visible actor of type showing key in or under it: a label's text containing it, or an atlas image's name, e.g. "button-check" or "s-button-check". */
    public static <T extends Actor> T find(Class<T> type, String key) {
        List<T> found = all(type);
        for (int i = found.size() - 1; i >= 0; i--) if (shows(found.get(i), key)) return found.get(i);
        throw new AssertionError("no " + type.getSimpleName() + " showing \"" + key + "\"; " + state());
    }

    /** Whether a visible label on the stage contains text. */
    public static boolean shows(String text) {
        return shows(game.stage.getRoot(), text);
    }

    /** Fires touchDown and touchUp at the actor's centre, as a tap on it would. */
    public static void tap(Actor actor) {
        // Validating the top-level Layout actors brings sizes and positions up to date first.
        // Otherwise a widget added this frame could have zero size and a wrong centre.
        for (Actor a : game.stage.getActors()) if (a instanceof Layout) ((Layout) a).validate();
        touch(actor, InputEvent.Type.touchDown);
        touch(actor, InputEvent.Type.touchUp);
    }

    /** Fires one touch event of the given type at the actor's centre. */
    public static void touch(Actor actor, InputEvent.Type type) {
        // InputEvent carries stage coordinates, so the actor's local centre is converted.
        Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        InputEvent e = new InputEvent();
        e.setType(type);
        e.setStageX(at.x);
        e.setStageY(at.y);
        // The stage keeps no touch focus for the listeners handling touchDown; touchUp is fired at
        // the same actor directly instead.
        e.setTouchFocus(false);
        actor.fire(e);
    }

    /** Fires a ChangeEvent at the actor, as a widget does when its value changes. */
    public static void change(Actor actor) {
        actor.fire(new ChangeListener.ChangeEvent());
    }

    /** Replaces the field's text by typing text key by key (the field's own keyTyped, then its listener's). */
    public static void type(TextField field, String text) {
        // Clearing first makes typing replace the text. libGDX's TextField ignores keyTyped unless
        // it has the stage's keyboard focus.
        field.setText("");
        game.stage.setKeyboardFocus(field);
        for (char c : text.toCharArray()) {
            InputEvent e = new InputEvent();
            e.setType(InputEvent.Type.keyTyped);
            e.setCharacter(c);
            field.fire(e);
        }
        // If the field drops any character, for example through a filter or its max length, the
        // test fails here.
        if (!field.getText().equals(text)) throw new AssertionError("typed \"" + text + "\", field has \"" + field.getText() + "\"");
    }

    /** The game's next text prompts (Gdx.input.getTextInput) are answered with these, in order, on the next frame; null or none left cancels. */
    public static void textInput(String... answers) {
        // The answers are shared by every later getTextInput call, each taking the next one. The
        // answer is posted, so the listener gets it on the following pump.
        LinkedList<String> left = new LinkedList<String>(Arrays.asList(answers));
        doAnswer(inv -> {
            Input.TextInputListener listener = inv.getArgument(0);
            String answer = left.poll();
            Gdx.app.postRunnable(() -> {
                if (answer == null) listener.canceled();
                else listener.input(answer);
            });
            return null;
        }).when(Gdx.input).getTextInput(any(), any(), any(), any());
    }

    /** Feeds one GPS fix as the platform does (altitude 0, accuracy 5 m) and pumps a frame so listeners get it. */
    public static void fix(double lat, double lon, float bearing, float speed) {
        game.updateLocation(lat, lon, 0, 5f, bearing, speed);
        pump();
    }

    private static <T extends Actor> List<T> under(Actor a, Class<T> type, List<T> out) {
        // An invisible actor hides its whole subtree. Children are visited depth-first in their
        // order, which is drawing order, so the topmost comes last.
        if (!a.isVisible()) return out;
        if (type.isInstance(a)) out.add(type.cast(a));
        if (a instanceof Group) for (Actor child : ((Group) a).getChildren()) under(child, type, out);
        return out;
    }

    /**
     * Matches a Label whose text contains key, or an atlas Image whose region name equals key or
     * equals it after everything up to the first '-' is removed. For example, "s-button-check"
     * matches "button-check", and "button-check" also matches "check".
     */
    private static boolean shows(Actor actor, String key) {
        for (Actor a : under(actor, Actor.class, new ArrayList<Actor>())) {
            if (a instanceof Label && ((Label) a).getText().toString().contains(key)) return true;
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
                    && ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() instanceof TextureAtlas.AtlasRegion) {
                String name = ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion()).name;
                if (name.equals(key) || name.substring(name.indexOf('-') + 1).equals(key)) return true;
            }
        }
        return false;
    }

    private static String state() {
        // Used in failure messages, so a timed-out wait shows the current screen and every visible
        // label.
        StringBuilder s = new StringBuilder("screen " + (game.getScreen() == null ? null : game.getScreen().getClass().getSimpleName()) + ", labels:");
        for (Label l : all(Label.class)) s.append(" \"").append(l.getText()).append('"');
        return s.toString();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ObjectMap<String, Object> args(Object... kv) {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        // kv alternates String keys and values; an odd length throws on the last key.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** Sends through the game's own request code and waits for the answer. */
    public static Reply send(ObjectMap<String, Object> args, int reqId, String url) throws Exception {
        return send(NetUtils.createRequest(args, reqId, url));
    }

    public static Reply send(Net.HttpRequest request) throws Exception {
        // Uses the real net saved at start, so offline never affects it. A failure makes get throw
        // ExecutionException, a cancel makes it throw CancellationException, and 20 s without an
        // answer makes it throw TimeoutException.
        final CompletableFuture<Reply> done = new CompletableFuture<Reply>();
        net.sendHttpRequest(request, new Net.HttpResponseListener() {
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
