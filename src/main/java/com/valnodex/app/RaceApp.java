/*
 * Runs the whole game: it builds the shared stage, input handling, message labels and loading
 * overlay, and switches between screens. It also receives position fixes and keeps the recent ones
 * in fixed-size ring buffers that the distance, speed and timing queries read back. Payment
 * callbacks from gdx-pay pass each purchase to checkTransaction and then upload it to the server,
 * and the reply comes back through handleHttpResponse. The constructor sets up the number format,
 * networking and default settings before libGDX calls create. create must then load the
 * certificate, start analytics, build the stage and load resolution assets, in that order, before
 * the first screen is set.
 */
package com.valnodex.app;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.valnodex.app.data.Location;
import com.valnodex.app.data.Settings;
import com.valnodex.app.data.User;
import com.valnodex.app.data.UserData;
import com.valnodex.app.screens.BlockingScreen;
import com.valnodex.app.screens.GarageScreen;
import com.valnodex.app.screens.LoginScreen;
import com.valnodex.app.screens.SplashScreen;
import com.valnodex.app.shop.PlatformResolver;
import com.valnodex.app.shop.ShopScreen;
import com.valnodex.app.ui.InfoDialog;
import com.valnodex.app.ui.InputDialog;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.OptionsDialog;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.GeoUtils;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;
import com.valnodex.app.util.SimUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class RaceApp extends Game implements Net.HttpResponseListener {

    public static final int APPSTORE_APPLE = 2;
    public static final int APPSTORE_GOOGLE = 1;
    public static final int APPSTORE_UNDEFINED = 0;

    /**
     * Owned here and shared with every screen and dialog. Screens draw on top of it because render
     * draws the stage before calling super.render.
     */
    public Stage stage;
    public Viewport vp;
    public boolean isLandscape;

    public static Color iconColor = new Color(1f, 0.8f, 0f, 1f);
    public static Color iconColorInDevelopment = new Color(1f, 0.8f, 0f, 0.2f);
    public static Color iconColorAlt = new Color(0.4f, 0.4f, 0.4f, 1f);

    public static int deviceInfoId;

    public Screen initialScreen = new BlockingScreen(this);

    public Label title, info, infoPlaceholder;
    private Button throbber;

    public Object returnObject;

    public static UserData userData;
    public static Settings settings;

    /**
     * The stage and the loading overlay use the code value 1 whenever a dialog or upload needs a
     * store, and both values match the Google store constant.
     */
    public static final int ISAPPSTORE = 1;

    private boolean isLocationRecordingEnabled = false;
    /**
     * Recreated by each startLocationRecording call, so every recording starts empty, and it stays
     * null until the first call.
     */
    public ArrayList<Location> locationRecord;

    /**
     * Counts every fix ever received and serves as the write position for both ring buffers. For
     * example, the 1001st fix (count 1000) goes to locationCache[0] and lastUpdates[1].
     */
    public int locationUpdates = 0;
    /**
     * Arrival times in milliseconds of the last three fixes. Slots never written stay 0, which
     * makes their age huge in hasGoodSatelliteConnection.
     */
    public long[] lastUpdates = new long[3];
    /**
     * Ring buffer of the last 1000 fixes. Slots stay null until the buffer first wraps, and the
     * backward walk in metersMovedInTheLast relies on that.
     */
    public Location[] locationCache = new Location[1000];
    public Location lastLocation;

    public static NumberFormat integerFormat;

    private InputProcessor gameInputProcessor;

    boolean paused = false;

    private String[] infoMessages;
    private int infoIdx = 0;

    /**
     * Screen to return to when the back or escape key is pressed, and the fallback for
     * showDialogNoGoodGps. When it is null, the back key exits the app.
     */
    public ScreenAdapter prevScreen = null;

    /**
     * Changed only through add and remove. updateLocation iterates over a copy, so a listener may
     * unregister itself while being notified.
     */
    private List<LocationUpdateListener> locationUpdateListeners = new ArrayList<LocationUpdateListener>();

	// GDX-PAY
	protected static PlatformResolver m_platformResolver = null;
	public PurchaseManagerConfig purchaseManagerConfig = new PurchaseManagerConfig();
	/**
	 * Callbacks from the purchase manager. Restore and purchase both go through checkTransaction,
	 * and only a purchase is also uploaded.
	 */
	public PurchaseObserver purchaseObserver = new PurchaseObserver() {
		@Override
		public void handleRestore (Transaction[] transactions) {
			Gdx.app.debug("GDXPAY", "PurchaseObserver.handleRestore(Transaction[] transactions)");
			// The loop stops at the first identifier that checkTransaction accepts. Since
			// checkTransaction returns true for every identifier, only the first restored
			// transaction is ever examined.
			for (int i = 0; i < transactions.length; i++) {
                Gdx.app.debug("GDXPAY", "PurchaseObserver.handleRestore(Transaction[] transactions): transaction = " + transactions[i].getIdentifier());
				if (checkTransaction(transactions[i].getIdentifier()))
					break;
			}
		}

		@Override
		public void handleRestoreError (Throwable e) {
			Gdx.app.debug("GDXPAY", "PurchaseObserver.handleRestoreError(Throwable e): " + e.getMessage());
			// Rethrowing as an unchecked GdxRuntimeException means a restore failure surfaces as
			// an exception on the thread that delivered the callback, instead of being handled
			// here.
			throw new GdxRuntimeException(e);
		}

		@Override
		public void handleInstall () {
			Gdx.app.debug("GDXPAY", "PurchaseObserver.handleInstall(): SUCCESS");
		}

		@Override
		public void handleInstallError (Throwable e) {
			Gdx.app.debug("GDXPAY", "PurchaseObserver.handleInstallError(Throwable e): " + e.getMessage());
		}

		@Override
		public void handlePurchase (Transaction transaction) {
            // Each getter is logged in its own try block, so a getter that throws for one store
            // does not stop the remaining lines, the check or the upload.
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getIdentifier() = " + transaction.getIdentifier());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getOrderId() = " + transaction.getOrderId());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getPurchaseCost() = " + transaction.getPurchaseCost());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getPurchaseCostCurrency() = " + transaction.getPurchaseCostCurrency());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getPurchaseText() = " + transaction.getPurchaseText());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getRequestId() = " + transaction.getRequestId());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getReversalText() = " + transaction.getReversalText());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getStoreName() = " + transaction.getStoreName());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getTransactionData() = " + transaction.getTransactionData());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getTransactionDataSignature() = " + transaction.getTransactionDataSignature());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getUserId() = " + transaction.getUserId());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getPurchaseTime() = " + transaction.getPurchaseTime());} catch (Exception e) {}
            try {Gdx.app.debug("GDXPAY", "PurchaseObserver.handlePurchase(Transaction transaction): transaction.getReversalTime() = " + transaction.getReversalTime());} catch (Exception e) {}

            // The result is ignored: the upload below runs whether or not the check accepts the
            // identifier.
            checkTransaction(transaction.getIdentifier());

            uploadTransaction(transaction);

		}

		@Override
		public void handlePurchaseError (Throwable e) {
			// Every purchase error is logged and then rethrown unchecked, just like a restore
			// error.
			Gdx.app.log("GDXPAY", "PurchaseObserver.handlePurchaseError(Throwable e): " + e.getMessage());
            e.getMessage().equals("There has been a Problem with your Internet connection. Please try again later");
			throw new GdxRuntimeException(e);
		}

		@Override
		public void handlePurchaseCanceled () {
			Gdx.app.log("GDXPAY", "PurchaseObserver.handlePurchaseCanceled()");
		}
	};

    public RaceApp() {
        init();
    }

    /**
     * Runs from the constructor, before libGDX calls create. Nothing here may therefore rely on
     * the stage, the skin or the graphics context.
     */
    private void init() {
        // GDX-PAY
        initGdxPay();

        // Dot as the decimal separator and apostrophe as the grouping mark, with groups of three.
        // For example, 1234567 formats as "1'234'567" and 0 as "0".
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        dfs.setGroupingSeparator('\'');
        integerFormat = new DecimalFormat("#,###,##0", dfs);

        NetUtils.init();

        // Defaults are applied here, and cleanup later sets the static back to null, so anything
        // reading settings after logout or exit sees null.
        settings = new Settings();
        settings.setDefault();
    }

    public void create() {

        // In simulated mode a fixed starting fix is set and a timer feeds fixes at a one-second
        // interval, so the position queries work without real GPS.
        if (Config.IS_SIMULATED_GPS) {
            lastLocation = SimUtils.SIM_LOCATION.ALTWIESENSTRASSE.getLocation();
            SimUtils.restartTimer(this, SimUtils.SIM_MODE.ACCELERATE, 0L, 1000L);
        }

        Gdx.app.setLogLevel(Config.LOG_LEVEL);



        // The certificate must be installed before analytics or any screen opens an HTTPS
        // connection. If it cannot be loaded, the stack trace is printed and the app is asked to
        // exit.
        try {
            initSsl();
        } catch (Exception e) {
            e.printStackTrace();
            Gdx.app.exit();
        }

        initAnalytics();

        vp = new ScreenViewport();
        stage = new Stage(vp);

        // The stage gets each event first. Only keys it leaves unhandled reach the back/escape
        // handler, which returns true so the system back action is not also performed.
        gameInputProcessor = new InputMultiplexer(stage, new InputAdapter(){
            public boolean keyDown(int keycode) {
                boolean handled = false;
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    if (prevScreen != null) {
                        RaceApp.this.setScreen(prevScreen);
                    } else {
                        Gdx.app.exit();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        Gdx.input.setInputProcessor(gameInputProcessor);

        // Without catching the back key, Android would close the activity before the handler above
        // could switch to prevScreen.
        Gdx.input.setCatchBackKey(true);

        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);

        // Frames are drawn only on input or on explicit requests. This is why updateLocation calls
        // requestRendering after storing each fix.
        Gdx.graphics.setContinuousRendering(false);


        // The skin and resolution data must exist before createUiElements, which reads R.skin.
        initResolutions();

        createUiElements();



        // A debug log level skips the splash screen and starts straight on initialScreen.
        if (isDebug()) {
            this.setScreen(initialScreen);
        } else {
            this.setScreen(new SplashScreen(this));
        }
    }

    private void initResolutions() {
        R.init();
    }

    /**
     * Builds a key store that holds only the bundled certificate and makes it the process-wide
     * default for SSLContext and HttpsURLConnection. From then on, HTTPS servers are accepted only
     * if their chain leads to that certificate.
     */
    private void initSsl() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = new BufferedInputStream(Config.FH_CERT.read());
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
        } finally {
            caInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null input creates an empty key store, so the bundled certificate is its
        // only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private void initAnalytics() {
        Analytics.upload();
        Analytics.initSession();
    }

    /**
     * Creates the shared title, info and throbber actors once. They are added to the stage only
     * when the show and fade methods need them.
     */
    private void createUiElements() {
        title = new Label("", R.skin);
        title.setAlignment(Align.center);
        title.setWrap(true);


        info = new Label("", R.skin, "small");
        info.setWrap(true);
        info.setBounds(0, 3, Gdx.graphics.getWidth(), info.getPrefHeight());
        info.setAlignment(Align.center);

        // Never shown on screen. It is a measuring label that resizeInfoLabel fills with each
        // message in turn, so the visible info label keeps its text while its height is worked
        // out.
        infoPlaceholder = new Label("", R.skin, "small");
        infoPlaceholder.setWrap(true);
        infoPlaceholder.setBounds(0, 3, Gdx.graphics.getWidth(), infoPlaceholder.getPrefHeight());
        infoPlaceholder.setAlignment(Align.center);

        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        buttonStyle.up = R.skin.newDrawable("pixel-white-80", Color.BLACK);
        // The throbber is a full-screen button with a dark background that covers the whole stage.
        // Its only child is a rotating image.
        throbber = new Button(buttonStyle);
        throbber.setFillParent(true);

        Texture texture = Reg.getTexture("button-throbber", Reg.SIZE.l);
        // Linear filtering keeps the rotating image smooth. The filter is set on the texture
        // fetched by name, and the image below is created from the same name and size.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image img = Reg.createImage("button-throbber", Reg.SIZE.l);
        img.setOrigin(img.getWidth()/2, img.getHeight()/2);
        img.addAction(ActionUtils.rotateForever());
        throbber.add(img);
    }

    public boolean isDebug() {
        return Config.LOG_LEVEL == Application.LOG_DEBUG;
    }

    /**
     * The viewport is updated first, with the camera centred, so screens resized in super.resize
     * see the new size. The title then takes the top tenth of the window, for example y 1728 and
     * height 192 on a 1920-pixel-high window.
     */
    public void resize(int width, int height) {
        vp.update(width, height, true);

        super.resize(width, height);

        title.setBounds(0, height*0.9f, width, height*0.1f);
        resizeInfoLabel();
    }

    /**
     * Sets both labels to the height of the tallest message at the current width, so the label
     * does not jump in height while rollInfo cycles through messages. It does nothing until
     * rollInfo has supplied messages.
     */
    public void resizeInfoLabel() {
        if (infoMessages != null) {
            float maxPrefHeight = 0f;
            for (String infoMessage : infoMessages) {
                infoPlaceholder.setText(infoMessage);
                if (infoPlaceholder.getPrefHeight() > maxPrefHeight)
                    maxPrefHeight = infoPlaceholder.getPrefHeight();
            }
            infoPlaceholder.setBounds(0, 3, Gdx.graphics.getWidth(), maxPrefHeight);
            info.setBounds(0, 3, Gdx.graphics.getWidth(), maxPrefHeight);
        }
    }

    public void render() {
        // While paused, actions and animations freeze, but the stage is still cleared and drawn.
        if (!paused) {
            stage.act(Gdx.graphics.getDeltaTime());
        }

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();

        super.render();
    }

    public void pause() {
        paused = true;
        super.pause();
    }

    public void resume() {
        paused = false;
        super.resume();
    }

    public void dispose() {
        stage.dispose();
        super.dispose();
    }

    /**
     * Stores the fix and notifies listeners, then writes both ring buffers and advances the count,
     * and finally requests a frame because continuous rendering is off.
     */
    public void updateLocation(double newLat, double newLon, double newAlt, float newAccuracy, float newBearing, float newSpeed) {
        lastLocation = new Location(newLat, newLon, newAlt, newAccuracy, newBearing, newSpeed);
        List<LocationUpdateListener> listenersCopy = new ArrayList<LocationUpdateListener>(locationUpdateListeners);
        for (final LocationUpdateListener listener : listenersCopy) {
            // Listener calls are posted to the render thread. Each call reads the field
            // lastLocation when it runs, so a newer fix arriving before it runs is the one
            // delivered.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.locationChanged(lastLocation);
                }
            });
        }
        if (isLocationRecordingEnabled)
            locationRecord.add(lastLocation);
        locationCache[locationUpdates % locationCache.length] = lastLocation;
        lastUpdates[locationUpdates % lastUpdates.length] = System.currentTimeMillis();
        locationUpdates++;
        Gdx.graphics.requestRendering();
    }

    public void addLocationUpdateListener(LocationUpdateListener listener) {
        locationUpdateListeners.add(listener);
    }

    public void removeLocationUpdateListener(LocationUpdateListener listener) {
        locationUpdateListeners.remove(listener);
    }

    public void startLocationRecording() {
        isLocationRecordingEnabled = true;
        locationRecord = new ArrayList<Location>();
    }

    public void stopLocationRecording() {
        isLocationRecordingEnabled = false;
    }

    /**
     * Walks back from the newest fix and adds the distance of each step. It keeps going while the
     * later fix of the pair is inside the window, so the step that crosses into the window also
     * counts. Example: millis 2000, now 10000, fixes at 9500, 8600 and 7800 add both steps, then
     * 7800 ends the walk. The walk also stops at a null slot before the buffer has wrapped.
     */
    public double metersMovedInTheLast(int millis) {
        double metersMoved = 0;
        if (locationUpdates > 1) {
            long now = System.currentTimeMillis();
            int idx1 = (locationUpdates - 1) % this.locationCache.length;
            Location loc1 = this.locationCache[idx1];
            // walk backwards through the ring buffer while the locations are recent enough
            while (loc1.ts > (now - millis)) {
                int i = idx1 > 0 ? idx1 - 1 : this.locationCache.length - 1;
                Location loc0 = this.locationCache[i];
                if (loc0 == null) break;
                double[] distanceAndSpeed = GeoUtils.distanceAndSpeed(loc1, loc0);
                double meters = distanceAndSpeed[0];
                metersMoved += meters;
                idx1--;
                if (idx1 < 0) idx1 = this.locationCache.length - 1;
                loc1 = this.locationCache[idx1];
            }
        }
        return metersMoved;
    }

    public boolean hasMovedInTheLast(int millis, double threshMeters) {
        double metersMoved = metersMovedInTheLast(millis);
        return metersMoved > threshMeters;
    }

    public boolean isMoving() {
        // Moving means more than 3 metres covered within the last two seconds.
        return hasMovedInTheLast(2000, 3);
    }

    public Double lastAvailableSpeed() {
        return speedAtIndex( 0);
    }

    public Double secondToLastAvailableSpeed() {
        return speedAtIndex(1);
    }

    /**
     * Index 0 is the speed between the newest two fixes and index 1 the speed between the two
     * before that. For example, with 5 updates and idx 0, slots 4 and 3 are compared. With fewer
     * than idx+2 updates the result is NaN instead of a lookup.
     */
    public Double speedAtIndex(int idx) {
        Double speed;
        if (locationUpdates < idx + 2) {
            speed = Double.NaN;
        } else {
            int idx1 = (locationUpdates - (idx + 1)) % locationCache.length;
            int idx0 = (locationUpdates - (idx + 2)) % locationCache.length;
            Location loc1 = locationCache[idx1];
            Location loc0 = locationCache[idx0];
            speed = GeoUtils.distanceAndSpeed(loc1, loc0)[1];
        }
        return speed;
    }

    /**
     * Needs at least idx+1 updates. Java's remainder keeps the sign of the dividend, so with fewer
     * updates the slot index becomes negative.
     */
    public Long timestampAtIndex(int idx) {
        int idx1 = (locationUpdates - (idx + 1)) % locationCache.length;
        Location loc1 = locationCache[idx1];
        return loc1.ts;
    }

    /**
     * Averages the gaps between the newest nLastUpdates+1 fixes, using integer division in
     * milliseconds. Example: n 3 with fixes at 0, 900, 2100 and 3000 gives 3000/3 = 1000. With
     * exactly n updates the last pair reaches slot -1 and null is returned. With fewer updates the
     * result is also null.
     */
    public Long getAverageLocationUpdateInterval(int nLastUpdates) {
        Long average = null;
        if (locationUpdates >= nLastUpdates) {
            Long totalInterval = 0L;
            for (int i = 0; i < nLastUpdates; i++) {
                int idx1 = (locationUpdates - (i + 1)) % locationCache.length;
                int idx0 = (locationUpdates - (i + 2)) % locationCache.length;
                if (idx1 == -1 || idx0 == -1)
                    return average;
                totalInterval += locationCache[idx1].ts - locationCache[idx0].ts;
            }
            average = totalInterval / nLastUpdates;
        }
        return average;

    }

    public User getUser() {
        return new User("Username");
    }

    public void sleep(int millis) {
        // Any exception, including an interruption, is swallowed and the method just returns
        // early.
        try {Thread.sleep(millis);}catch (Exception e){}
    }

    /**
     * Adds up the ages of the last three arrival times and calls the signal good when the total is
     * under 20 seconds. For example, ages of 5, 6 and 7 seconds total 18 seconds, which passes.
     * Until three fixes have arrived, the zero slots make the total far too large, so the result
     * is false.
     */
    public boolean hasGoodSatelliteConnection() {
        boolean hasGood = false;
        if (lastLocation != null) {
            long thresh = 20000L;
            long now = System.currentTimeMillis();
            long millis = 0;
            for (long lastUpdate : lastUpdates) {
                millis += now - lastUpdate;
            }
            if (millis < thresh) hasGood = true;
        }
        return hasGood;
    }

    /**
     * Blocks the calling thread, checking every 100 ms until the signal is good or the timeout in
     * milliseconds has passed. It returns whether the signal became good in time.
     */
    public boolean waitForGoodSatelliteConnection(int timeout) {
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() - now < timeout) {
            if (hasGoodSatelliteConnection()) {
                return true;
            }
            sleep(100);
        }
        return false;
    }

    public void showInfoDialog(CharSequence title, CharSequence message) {
        showInfoDialog(title, message, null);
    }

    public void showInfoDialog(CharSequence title, CharSequence message, ScreenAdapter nextScreen) {
        stage.addActor(new InfoDialog(this, title, message, LayoutOption.ALWAYS_BOTTOM, nextScreen));
    }

    public void showOptionsDialog(CharSequence title, CharSequence message, ArrayList<ImageButton> buttons, ScreenAdapter screenAfterCancel) {
        stage.addActor(new OptionsDialog(this, title, message, LayoutOption.ALWAYS_BOTTOM, buttons, screenAfterCancel));
    }

    public void showInputDialog(CharSequence title, CharSequence message) {
        stage.addActor(new InputDialog(this, title, message, LayoutOption.ALWAYS_BOTTOM));
    }

    public void showStreetcredChange(int prev, int curr) {
        showInfoDialog(S.exprVeryGood, S.streetCredChange(prev, curr));
    }

    public void showDialogNoGoodGps(ScreenAdapter screenAfterOkay) {
        // A null target falls back to prevScreen, which may itself be null.
        ScreenAdapter adapter = (screenAfterOkay == null) ? prevScreen : screenAfterOkay;
        showInfoDialog(S.exprNoGpsData, S.dialogMessageTurnOnGpsAndWaitForGoodConnection, adapter);
    }

    public void showDialogNoVehicle(ScreenAdapter screenAfterCancel) {
        ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
        ImageButton garageButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-garage", Reg.SIZE.n);
        // The padding is a tenth of the icon height, for example 8 pixels around an 80-pixel icon.
        garageButton.add(img).pad(img.getPrefHeight() / 10f);
        garageButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                setScreen(new GarageScreen(RaceApp.this));
            }
        });
        buttons.add(garageButton);
        showOptionsDialog(S.dialogTitleNoVehicle, S.dialogMessageNoVehicle, buttons, screenAfterCancel);
    }

    public void showDialogInsufficientFunds(ScreenAdapter screenAfterCancel) {
        ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
        ImageButton racecoinButton = new ImageButton(R.skin);
        Image img = Reg.createImage("racecoin", Reg.SIZE.n);
        racecoinButton.add(img).pad(img.getPrefHeight() / 10f);
        racecoinButton.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                setScreen(new ShopScreen(RaceApp.this));
            }
        });
        buttons.add(racecoinButton);
        showOptionsDialog(S.dialogTitleNotEnoughRaceCoins, S.dialogMessageNotEnoughRaceCoins, buttons, screenAfterCancel);
    }

    public void fadeInTitle(CharSequence text) {
        fadeInTitle(text, Color.WHITE, 1, 2, 0.5f);
    }

    /**
     * The alpha(0) action only runs on the next act, so it takes effect after setColor applies the
     * tint. The text then fades in, holds and fades out, and stays on the stage invisible
     * afterwards.
     */
    public void fadeInTitle(CharSequence text, Color tint, float fadeInTime, float delayTime, float fadeOutTime) {
        title.setText(text);
        title.addAction(sequence(alpha(0), fadeIn(fadeInTime), delay(delayTime), fadeOut(fadeOutTime)));
        title.setColor(tint);
        stage.addActor(title);
    }

    /**
     * Reads the field infoMessages each time it runs, so messages passed to a later roll call take
     * effect at once. The growing index is wrapped with a modulo to stay inside the array.
     */
    class NextInfo implements Runnable {
        public void run() {
            info.setText(infoMessages[infoIdx++ % infoMessages.length]);
        }
    }

    /**
     * Each round sets the label transparent, switches to the next text, fades it in, holds it,
     * fades it out and waits. After every message has been shown, it waits delayAfter and starts
     * again. Old actions are removed first so two cycles never change the same label at once.
     */
    public void rollInfo(String[] infoMessages, float fadeIn, float delayShow, float fadeOut, float delayBetween, float delayAfter) {
        this.infoMessages = infoMessages;
        infoIdx = 0;
        resizeInfoLabel();
        ActionUtils.removeAllActions(info);
        info.addAction(forever(sequence(
                repeat(infoMessages.length, sequence(alpha(0), run(new NextInfo()), fadeIn(fadeIn), delay(delayShow), fadeOut(fadeOut), delay(delayBetween))
                ), delay(delayAfter))));
        stage.addActor(info);
    }

    /**
     * Same cycle as rollInfo, but it first waits delayFirst and fades out whatever the label is
     * showing. The new cycle therefore replaces the old message smoothly.
     */
    public void rollInfoAfterFadeOut(String[] infoMessages, float delayFirst, float fadeOutFirst, float fadeIn, float delayShow, float fadeOut, float delayBetween, float delayAfter) {
        this.infoMessages = infoMessages;
        infoIdx = 0;
        resizeInfoLabel();
        ActionUtils.removeAllActions(info);
        info.addAction(sequence(delay(delayFirst), fadeOut(fadeOutFirst), forever(sequence(
                    repeat(infoMessages.length, sequence(alpha(0), run(new NextInfo()), fadeIn(fadeIn), delay(delayShow), fadeOut(fadeOut), delay(delayBetween))
                    ), delay(delayAfter)))));
        stage.addActor(info);
    }

    public void stopInfo() {
        info.remove();
    }

    /**
     * Removing the input processor blocks all touches and keys, including back, while the overlay
     * is shown. Only hideThrobber or resetInputProcessor brings them back.
     */
    public void showThrobber() {
        Gdx.input.setInputProcessor(null);
        throbber.addAction(sequence(alpha(0), fadeIn(0.2f)));
        stage.addActor(throbber);
    }

    public void hideThrobber() {
        // The throbber is removed from the stage only after its 0.2 s fade has finished. Input
        // comes back on the next frame, through the posted runnable, which may be before the fade
        // ends.
        throbber.addAction(sequence(fadeOut(0.2f), run(new RemoveThrobber())));
        resetInputProcessor();
    }

    class RemoveThrobber implements Runnable {
        @Override
        public void run() {
            throbber.remove();
            throbber.invalidate();
        }
    }

    public void resetInputProcessor() {
        // Posted rather than set directly, so an input event being handled now finishes before the
        // processor changes.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                Gdx.input.setInputProcessor(gameInputProcessor);
            }
        });
    }

    public void determineOrientation() {
        this.isLandscape = vp.getScreenWidth() > vp.getScreenHeight();
    }

    /**
     * Returns true when the new size has the opposite shape to the stored flag, and flips the flag
     * in that case. Example: with the flag false, 1080x1920 gives no change, while 1920x1080 gives
     * a change and sets the flag. A square size counts as landscape. determineOrientation should
     * run first, since the flag starts false.
     */
    public boolean hasOrientationChanged(int width, int height) {
        boolean changed = true;
        if (this.isLandscape != (width < height)) {
            changed = false;
        }
        this.isLandscape ^= changed;
        return changed;
    }

    /**
     * Registration is kept as a marker file: only whether it exists matters, not what it contains.
     */
    public boolean isRegistered() {
        return Config.FH_REGISTERED.exists();
    }

    public void setRegistered(boolean isRegistered) {
        if (isRegistered)
            Config.FH_REGISTERED.writeBytes(new byte[0], false);
        if (!isRegistered && isRegistered())
            Config.FH_REGISTERED.delete();
    }

    public void cleanup() {
        userData = null;
        settings = null;
        NetUtils.cleanupSession();
    }

    public void exit() {
        Analytics.upload();
        cleanup();
        Gdx.app.exit();
    }

    /**
     * Analytics are uploaded before the session is torn down. The logout request is sent with no
     * listener, so its reply and any failure are ignored. Shared data is then cleared, whether the
     * app goes to the login screen or exits.
     */
    public void logout(boolean showLoginScreen) {
        Analytics.upload();
        NetUtils.deleteSessionCookie();
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        Net.HttpRequest request = NetUtils.createRequest(map, Api.REQ_LOGOUT, Api.LOGOUT);
        Gdx.net.sendHttpRequest(request, null);
        cleanup();
        if (showLoginScreen) {
            setScreen(new LoginScreen(this));
        } else {
            Gdx.app.exit();
        }
    }


	// GDX-PAY
	private void initGdxPay() {
		// Replaces the config created by the field initializer. The five consumable offers are
		// known to the purchase manager only by the identifiers registered here.
		purchaseManagerConfig = new PurchaseManagerConfig();

		purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("test_igc_00500"));
		purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("test_igc_01200"));
		purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("test_igc_02500"));
		purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("test_igc_06500"));
		purchaseManagerConfig.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier("test_igc_14000"));
	}


    public PlatformResolver getPlatformResolver() {
        return m_platformResolver;
    }

    public static void setPlatformResolver(PlatformResolver platformResolver) {
        m_platformResolver = platformResolver;
    }


	/**
	 * Checks the transaction for the given product identifier; every transaction is accepted here.
	 *
	 * @param identifier
	 * @return success
	 */
	protected boolean checkTransaction(String identifier) {
		return true;
	}


    /**
     * Sends the purchase to the server with request id 9, which handleHttpResponse recognises in
     * its reply. It reads userData.userCode, so userData must already be set; cleanup sets it to
     * null.
     */
    private void uploadTransaction(Transaction transaction) {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        map.put("q", "upload_transaction");
        map.put("item_code", transaction.getIdentifier());
        map.put("credit_user_code", userData.userCode);
        map.put("store_id", 1);
        map.put("transaction_data", transaction.getTransactionData());
        Net.HttpRequest request = NetUtils.createRequest(map, 9, Api.MANAGE);
        Gdx.net.sendHttpRequest(request, this);
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        int statusCode = httpResponse.getStatus().getStatusCode();
        if (statusCode == HttpURLConnection.HTTP_OK) {
            JsonReader jsonReader = new JsonReader();
            JsonValue json = jsonReader.parse(httpResponse.getResultAsString());
            int reqId = json.getInt("req_id", -1);
            switch(reqId) {
                case 9:
                    Gdx.app.debug("RaceApp", "it looks like the transaction has been uploaded");
                    break;
            }
        } else {
            Gdx.app.debug("RaceApp", "statusCode = " + statusCode);
        }
    }

    @Override
    public void failed(Throwable t) {

    }

    @Override
    public void cancelled() {

    }
}
