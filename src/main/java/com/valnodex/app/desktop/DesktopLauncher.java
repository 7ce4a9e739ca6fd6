/*
 * Launches the game on the desktop. It sets up a 480 by 800 window, attaches the in-app store once
 * the game has created itself, and replaces text input with a Swing dialog. When the window loop
 * returns, it waits briefly for outgoing HTTP requests and then ends the JVM.
 */
package com.valnodex.app.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.pay.PurchaseManager;
import com.valnodex.app.RaceApp;
import com.valnodex.app.shop.PlatformResolver;
import com.valnodex.stub.BillingStandIn;

import javax.swing.JOptionPane;

/**
 * Starts the game in libGDX's desktop (LWJGL3) backend, in a phone-like portrait window.
 */
public class DesktopLauncher {

    public static void main(String[] args) throws InterruptedException {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Valnodex Race");
        config.setWindowedMode(480, 800);
        config.setForegroundFPS(60);
        RaceApp game = new RaceApp() {
            @Override
            public void create() {
                // super.create runs first, so the game's own setup is finished before the store is
                // attached.
                super.create();
                // the store is installed once the backend is up, as its observer logs through Gdx.app
                installStore(this, new BillingStandIn());
            }
        };
        new Lwjgl3Application(game, config) {
            // The backend builds each window's input through this hook, so DialogInput takes over
            // every text prompt.
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DialogInput(window);
            }
        };
        // The simulated GPS timer thread would keep the JVM alive after the window closes. libGDX sends
        // requests on daemon threads, which System.exit cuts off: first give those sent on the way out
        // (the logout after a long press on Exit) up to 3 s to go out. The window is closed by now.
        long deadline = System.currentTimeMillis() + 3000;
        while (requestsInFlight() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        // At 20 ms per poll the wait makes at most about 150 checks within the 3 s, and it ends
        // early once no thread is inside NetJavaImpl.
        System.exit(0);
    }

    /** Whether a thread is running one of libGDX's HTTP requests (NetJavaImpl's task). */
    private static boolean requestsInFlight() {
        // Takes the stack of every live thread, so each call is costly; startsWith also matches
        // NetJavaImpl's nested classes, whose names begin with the outer name and a dollar sign.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(NetJavaImpl.class.getName())) return true;
        return false;
    }

    /** Hands the game a platform resolver and installs the store with the game's observer and offers. */
    public static void installStore(RaceApp game, PurchaseManager store) {
        // The resolver is registered with RaceApp first, and only then does it set up the store
        // with the game's observer and config.
        PlatformResolver resolver = new PlatformResolver() {};
        RaceApp.setPlatformResolver(resolver);
        resolver.initializeIAP(store, game.purchaseObserver, game.purchaseManagerConfig);
    }

    /**
     * The LWJGL3 backend only cancels text input requests. This asks with a Swing dialog off the
     * render thread and hands the answer to the listener on the render thread.
     */
    static class DialogInput extends DefaultLwjgl3Input {

        DialogInput(Lwjgl3Window window) {
            super(window);
        }

        @Override
        public void getTextInput(final TextInputListener listener, final String title, final String text, final String hint, OnscreenKeyboardType type) {
            // A new thread for each request keeps the modal dialog from blocking rendering; the
            // keyboard type is ignored.
            new Thread(new Runnable() {
                public void run() {
                    // With no selection values the dialog shows a free-text field preset to text,
                    // with hint as its message, and it returns null on cancel.
                    final String answer = (String) JOptionPane.showInputDialog(null, hint, title, JOptionPane.QUESTION_MESSAGE, null, null, text);
                    // The listener is called on the render thread, where libGDX UI code is
                    // expected to run.
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            if (answer == null) listener.canceled();
                            else listener.input(answer);
                        }
                    });
                }
            }, "text-input").start();
        }
    }
}
