package com.valnodex.app;

import static com.valnodex.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.valnodex.app.data.Location;
import com.valnodex.app.screens.AboutScreen;
import com.valnodex.app.screens.DebugScreen;
import com.valnodex.app.screens.ExitScreen;
import com.valnodex.app.screens.InviteScreen;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.screens.MoreMenuScreen;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.ui.form.FormField;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.S;
import com.valnodex.app.util.SimUtils;
import com.valnodex.app.util.SimpleScreenLock;
import com.valnodex.stub.GameServerStandIn;

import org.junit.Test;

/** Issue 7, jobs 14 to 17: invite, about and the debug screen, exit, analytics, from the More menu. */
public class MoreMenuTest {

    /**
     * Opens the More menu and, given a caption, taps that entry; null stops at MoreMenuScreen,
     * which the long-press and analytics tests need because they act on the menu themselves.
     */
    private static void more(String button) {
        tap(find(ScreenButton.class, S.menuMore));
        waitForScreen(MoreMenuScreen.class);
        if (button != null) tap(find(ScreenButton.class, button));
    }

    /**
     * The check-mark image button both submits forms and dismisses message dialogs in these flows.
     */
    private static void okay() {
        tap(find(ImageButton.class, "button-check"));
    }

    /** touchDown, a hold past the gesture listener's long-press time (1.1 s), touchUp: as a finger would. */
    private static void longPress(Actor actor) {
        // The 1400 ms idle is 300 ms past the 1.1 s threshold; pump after touchUp lets the game
        // act on the release before the caller inspects the screen.
        touch(actor, InputEvent.Type.touchDown);
        idle(1400);
        touch(actor, InputEvent.Type.touchUp);
        pump();
    }

    /**
     * findActor searches the whole stage from its root, so this returns null when the current
     * screen has no actor of that name.
     */
    private static FormField field(String name) {
        return game.stage.getRoot().findActor(name);
    }

    @Test
    public void inviteRefusesAMalformedEmailThenSendsAGoodOneAndPaysItsCoins() throws Exception {
        String name = unique("inviter"), email = unique("friend") + "@example.com";
        atMainMenu(name);
        GameServerStandIn.User u = server.user(name);
        // Coins are read before inviting so the reward is measured as a difference, not as a fixed
        // amount.
        int before = u.raceCoins;
        more(S.menuInvite);
        waitForScreen(InviteScreen.class);
        // The form may not be built yet when the screen switches, so the test waits until exactly
        // one TextField exists.
        waitFor("email field", () -> all(TextField.class).size() == 1);
        TextField f = all(TextField.class).get(0);
        // An address without an @ must be refused on the device with the validation message; the
        // next okay only dismisses that message and keeps the same field for the second try.
        type(f, "friend.example.com");
        okay();
        assertTrue(shows(S.exprEnterValidEmail));
        okay();

        type(f, email);
        okay();
        waitForText(S.exprInvitationSentTo + email);
        assertTrue(shows(S.titleInvitationSent));
        assertEquals(1, u.invitationsSent);
        int gain = u.raceCoins - before;
        assertTrue(gain > 0);
        // The happyman image leads on to the reward screen, whose text must name exactly the gain
        // measured on the server.
        tap(find(Image.class, "happyman"));
        waitForText(S.raceCoinsReceived(gain));
        assertTrue(shows(S.titleIgcReceived));

        tap(find(Image.class, "racecoin")); // invite more: a refused check shows the error, then the form again
        okay();
        waitForScreen(InviteScreen.class);
        // Only the email check is refused with 500, so local validation passes and the failure
        // comes from the server; the finally keeps a failed assertion from leaving the refusal in
        // place.
        server.refuse.put("inv/data?invitation_code_check_email", 500);
        try {
            waitFor("email field", () -> all(TextField.class).size() == 1);
            type(all(TextField.class).get(0), unique("friend") + "@example.com");
            okay();
            waitForText(S.httpErrorWithCode(500));
        } finally {
            server.refuse.remove("inv/data?invitation_code_check_email");
        }
        // Dismissing the HTTP error must return to the invite form with its email field, not leave
        // the screen.
        okay();
        waitFor("email field", () -> all(TextField.class).size() == 1);
    }

    @Test
    public void aboutListsRevisionAndVersionAndOnlyDevOpensTheDebugScreenWhosePathModePlaysTheTrackFile() throws Exception {
        atMainMenu(unique("tester"));
        // The screen lists fixed revision and version values read back from named form fields.
        more(S.menuAbout);
        waitForScreen(AboutScreen.class);
        assertTrue(shows(S.wordRevision) && shows(S.wordVersion));
        assertEquals("1013", field("app_revision").getValue().toString()); // the rev_id BlockingScreen sends
        assertEquals("1.06", field("app_version").getValue().toString());
        tap(find(ImageButton.class, "back"));
        waitForScreen(MoreMenuScreen.class);

        // textInput sets the answer the mocked Gdx.input text prompt will give; a wrong code must
        // leave the player on MoreMenuScreen.
        textInput("nope");
        longPress(find(ScreenButton.class, S.menuAbout));
        // The short idle gives the prompt's answer time to be handled before the screen is
        // checked.
        idle(200);
        verify(Gdx.input).getTextInput(any(SimpleScreenLock.class), any(), any(), any()); // the code was asked for
        assertTrue(game.getScreen() instanceof MoreMenuScreen); // neither the debug screen nor, by a tap, About

        textInput("dev");
        longPress(find(ScreenButton.class, S.menuAbout));
        waitForScreen(DebugScreen.class);
        assertTrue(shows(S.menuDebug));
        FormField sim = field("simulate_gps");
        // The mode switch is the TextButton inside the simulate_gps field; each tap moves to the
        // next mode, so up to three taps are tried and the assertion fails if PATH never shows.
        TextButton mode = all(TextButton.class).stream().filter(b -> b.isDescendantOf(sim)).findFirst().get();
        for (int i = 0; i < 3 && !"PATH".equals(sim.getValue()); i++) tap(mode);
        assertEquals("PATH", sim.getValue());
        try {
            okay();
            // the timer's first fix is due after 20 s: run that due task now, it schedules the file's next fixes itself
            SimUtils.getTimerTask(game).run();
            // The reference to the first Location is kept so the wait below detects a new fix
            // object, not a changed field.
            Location first = game.lastLocation;
            assertEquals(47.401818, first.lat, 1e-9); // dev/track_time_31.txt, line 1
            assertEquals(8.585829, first.lon, 1e-9);
            assertEquals(440.0, first.alt, 1e-9);
            waitFor("the file's next fix", () -> game.lastLocation != first);
            assertEquals(440.0, game.lastLocation.alt, 1e-9);
        } finally {
            // stopTimer in finally keeps the simulated GPS from feeding fixes into later tests.
            SimUtils.stopTimer();
        }
    }

    @Test
    public void exitAndALongPressOnExitLogOutAndQuit() throws Exception {
        // The same flow runs twice: first through ExitScreen's confirmation, then by long-pressing
        // the Exit entry, which quits without that dialog.
        for (boolean pressed : new boolean[] {false, true}) {
            atMainMenu(unique("leaver"));
            // The session cookie is read from the stored file before quitting so it can be
            // replayed after the logout.
            String session = Config.FH_COOKIE.readString("UTF-8");
            more(pressed ? null : S.menuExit);
            if (pressed) {
                longPress(find(ScreenButton.class, S.menuExit));
            } else {
                waitForScreen(ExitScreen.class);
                assertTrue(shows(S.dialogMessageConfirmExit));
                assertFalse(exited);
                okay();
            }
            waitFor("the game quit", () -> exited);
            int status = 0;
            for (int i = 0; i < 50 && status != 401; i++) { // the long press does not wait for the logout's answer
                Net.HttpRequest r = NetUtils.createRequest(args(), 14, Api.AUTO_LOGIN);
                r.setHeader("Cookie", "session=" + session);
                status = send(r).status;
                idle(100);
            }
            assertEquals("the stand-in ended the session" + (pressed ? " at a long press" : ""), 401, status);
        }
    }

    @Test
    public void theSessionsLogIsUploadedAtTheNextStartAndDeleted() throws Exception {
        atMainMenu(unique("logger"));
        // Going to More and back repeatedly produces log rows, for at most ten rounds, until the
        // log file exists.
        for (int i = 0; i < 10 && !Config.FH_LOG.exists(); i++) { // screens shown and taps are logged
            more(null);
            tap(find(ImageButton.class, "back"));
            waitForScreen(MainMenuScreen.class);
        }
        // The session id is the text before the first comma of the written log; the compressed
        // upload must contain it followed by an equals sign.
        String written = Config.FH_LOG.readString("UTF-8"), uploaded = Analytics.getCompressedLog();
        assertTrue(uploaded.contains(written.substring(0, written.indexOf(',')) + "=")); // the session's id

        // A launch without a session sends the previous session's log; afterwards the file is
        // either gone or no longer begins with the old content.
        launch(null);
        waitFor("the log uploaded", () -> server.uploadedLogs.contains(uploaded));
        waitFor("the log deleted", () -> !Config.FH_LOG.exists() || !Config.FH_LOG.readString("UTF-8").startsWith(written));

        // Rows logged now belong to the file that the next launch uploads.
        for (int i = 0; i < 11; i++) Analytics.log(1, -1, "early"); // written to the file
        String early = Config.FH_LOG.readString("UTF-8");
        synchronized (server) { // the stand-in answers once this ends: rows written meanwhile stay for the next upload
            launch(null);
            for (int i = 0; i < 11; i++) Analytics.log(1, -1, "late");
        }
        waitFor("the uploaded rows dropped", () -> !Config.FH_LOG.exists() || !Config.FH_LOG.readString("UTF-8").startsWith(early));
        assertTrue(Config.FH_LOG.exists() && Config.FH_LOG.readString("UTF-8").contains("late"));
    }
}
