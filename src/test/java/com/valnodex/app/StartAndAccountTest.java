/*
 * Drives the real game through TestSupport's headless harness to check start-up and the account
 * flows: the revision check and splash, registering, logging in, auto-login with a stored session
 * cookie, the disclaimer and welcome gift, and the news screen with logout. Each test launches a
 * fresh game and creates users on the server under unique names. It steers the UI by tapping and
 * typing, then waits for a screen class or a label's text. Tests that change the server's
 * revisionRecommended or refuse map, or the offline predicate, restore them in finally blocks so
 * later tests see the defaults.
 */
package com.valnodex.app;

import static com.valnodex.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.valnodex.app.screens.DisclaimerScreen;
import com.valnodex.app.screens.LoginScreen;
import com.valnodex.app.screens.LogoutScreen;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.screens.NewsScreen;
import com.valnodex.app.screens.SplashScreen;
import com.valnodex.app.screens.WelcomeBonusScreen;
import com.valnodex.app.util.S;
import com.valnodex.stub.GameServerStandIn;

import java.util.List;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** Issue 7, jobs 1 to 5: start, register, log in, auto-login and news, through the running game. */
public class StartAndAccountTest {

    /**
     * Used both to submit a form and to close the error dialog that a submit raises, so a test can
     * dismiss an error and retry with the same fields.
     */
    private static void okay() {
        tap(find(ImageButton.class, "button-check")); // the topmost: a dialog's before the form's
    }

    /** Waits for the login form, types name and password and taps ✓. */
    private static void logIn(String name, String password) {
        // The login form is recognised by its "no account yet" label plus exactly two text fields,
        // which tells it apart from the three-field register form.
        waitFor("login form", () -> shows(S.loginNoAccountYet) && all(TextField.class).size() == 2);
        List<TextField> f = all(TextField.class);
        type(f.get(0), name);
        type(f.get(1), password);
        okay();
    }

    /**
     * Marks the disclaimer, welcome gift and news as already handled on the server, so a login
     * goes straight to the main menu. It returns the user so a test can undo one flag, as the news
     * test does with newsSeen.
     */
    private static GameServerStandIn.User done(String name) {
        GameServerStandIn.User u = server.user(name);
        u.disclaimerAccepted = u.welcomeReceived = u.newsSeen = true;
        return u;
    }

    @Test
    public void startChecksTheRevisionThenSplashThenRegisterForm() throws Exception {
        // With no stored cookie, the game shows the splash and then the register form, which is
        // recognised by its three fields.
        launch(null);
        waitForScreen(SplashScreen.class);
        waitForScreen(LoginScreen.class);
        waitForText(S.registerAlreadyHaveAccount);
        assertEquals(3, all(TextField.class).size());

        // A recommended revision on the server makes start-up open an update dialog naming 1014.
        // Tapping the cross declines it and start-up continues to the splash. The finally block
        // restores the value the other tests run with.
        server.revisionRecommended = 1014;
        try {
            launch(null);
            waitForText(S.titleUpdateRecommended);
            assertTrue(shows("Revision 1014 is available.") && shows(S.qUpdateNow));
            tap(find(ImageButton.class, "button-x")); // later: the game goes on
            waitForScreen(SplashScreen.class);
        } finally {
            server.revisionRecommended = 1013;
        }
    }

    @Test
    public void registerRefusesShortAndTakenNamesThenLeadsToTheWelcomeGift() throws Exception {
        String taken = unique("taken"), name = unique("newbie");
        // The taken name is registered directly on the server before the game starts, so the form
        // meets an existing user.
        register(taken);
        launch(null);
        waitFor("register form", () -> all(TextField.class).size() == 3);
        List<TextField> f = all(TextField.class);
        // "ab" is refused as too short. The test keeps using the same list f afterwards, so the
        // form's fields stay in place after each error dialog.
        type(f.get(0), "ab");
        type(f.get(1), PASSWORD);
        type(f.get(2), PASSWORD);
        okay();
        assertTrue(shows(S.registerUsernameTooShort));
        okay();

        type(f.get(0), taken);
        okay(); // before the name check answers: the server refuses
        waitForText(S.errUsernameAlreadyInUse);
        okay();

        type(f.get(0), name);
        // The name field turns green once the game's name check reports the name free. Only then
        // is the form submitted.
        waitFor("name checked free", () -> Color.GREEN.equals(f.get(0).getColor()));
        okay();
        waitForScreen(DisclaimerScreen.class);
        assertTrue(shows(server.disclaimerText));
        tap(find(TextButton.class, S.disclaimerAccept));
        waitForScreen(WelcomeBonusScreen.class);
        GameServerStandIn.User u = server.user(name);
        assertTrue(u.disclaimerAccepted);
        // The coins are read from the server's user record, so the check ties the shown gift text
        // to the amount actually credited.
        waitFor("the gift shown and credited", () -> u.raceCoins > 0 && shows(S.raceCoinsWelcomeGift(u.raceCoins)));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPasswordThenOpensTheMainMenu() throws Exception {
        String name = unique("driver");
        register(name);
        done(name);
        launch(null);
        waitForText(S.registerAlreadyHaveAccount);
        // The register form's "already have an account" button switches to the two-field login
        // form.
        tap(find(Button.class, S.registerAlreadyHaveAccount));
        logIn("", "");
        // Both empty fields are reported in the same dialog, and a single tap closes it.
        assertTrue(shows(S.loginEnterUsername) && shows(S.loginEnterPassword));
        okay();
        logIn(name, "wrong12");
        waitForText(S.loginIncorrect);
        okay();
        logIn(name, PASSWORD);
        waitForScreen(MainMenuScreen.class);
        assertTrue(shows(S.titleMainMenu));
        // A successful login leaves the session cookie file on disk.
        assertTrue(Config.FH_COOKIE.exists());
    }

    @Test
    public void autoLoginUsesTheStoredCookieAndAnUnknownOrFailedOneGetsTheLoginForm() throws Exception {
        String name = unique("returner");
        String session = register(name);
        done(name);
        // launch writes the cookie as the game stores it, so the game logs in by itself without
        // showing a form.
        launch(session);
        waitForScreen(MainMenuScreen.class);

        // An unknown session makes auto-login fail: the game falls back to the login form and
        // removes the stored cookie file.
        launch("no-such-session");
        waitFor("login form", () -> shows(S.loginNoAccountYet) && all(TextField.class).size() == 2);
        assertFalse(Config.FH_COOKIE.exists());

        server.refuse.put("login", 401); // the form again, and the throbber's input lock is lifted
        try {
            logIn(name, PASSWORD);
            // An empty first field marks a newly built form. After idling, the last input
            // processor handed to Gdx.input (the captor's last value) must be non-null.
            waitFor("a new form", () -> all(TextField.class).get(0).getText().isEmpty());
            idle(300);
            ArgumentCaptor<InputProcessor> input = ArgumentCaptor.forClass(InputProcessor.class);
            verify(Gdx.input, atLeastOnce()).setInputProcessor(input.capture());
            assertNotNull(input.getValue());
        } finally {
            server.refuse.remove("login");
        }

        launch(session); // an auto-login without network, or answered with an error, gets the form too
        // launch resets offline, so the predicate has to be set after launch. Only requests whose
        // URL ends in auto_login fail, and the form appears together with the "failed" word.
        offline = r -> r.getUrl().endsWith("auto_login");
        waitFor("login form", () -> shows(S.wordFailed) && all(TextField.class).size() == 2);
        // An error status, instead of a lost connection, also ends at the login form.
        server.refuse.put("auto_login", 500);
        try {
            launch(session);
            waitFor("login form", () -> shows(S.loginNoAccountYet) && all(TextField.class).size() == 2);
        } finally {
            server.refuse.remove("auto_login");
        }
    }

    @Test
    public void disclaimerAndWelcomeGiftShowTheirErrorsAndCanBeTriedAgain() throws Exception {
        String name = unique("unlucky");
        // The fresh user has not accepted the disclaimer, so the game logs in by cookie and opens
        // the disclaimer screen first.
        launch(register(name));
        waitForScreen(DisclaimerScreen.class);
        // The predicate matches on the request body, so both the disclaimer acceptance and the
        // welcome request fail as if there were no network.
        offline = r -> r.getContent().contains("disclaimer_accepted") || r.getContent().contains("welcome");
        tap(find(TextButton.class, S.disclaimerAccept));
        waitForText(S.exprCouldNotConnectToServer);
        okay();
        // Next only the welcome request stays offline, while refuse answers the disclaimer request
        // with 500. That shows the HTTP error text with its code.
        offline = r -> r.getContent().contains("welcome");
        server.refuse.put("auth/insert?disclaimer_accepted", 500);
        try {
            tap(find(TextButton.class, S.disclaimerAccept));
            waitForText(S.httpErrorWithCode(500));
            okay();
        } finally {
            server.refuse.remove("auth/insert?disclaimer_accepted");
        }
        // With refuse cleared, the acceptance goes through, but the welcome screen's own request
        // still fails offline. Lifting offline before closing that error lets the gift arrive.
        tap(find(TextButton.class, S.disclaimerAccept));
        waitForScreen(WelcomeBonusScreen.class);
        waitForText(S.exprCouldNotConnectToServer);
        offline = r -> false;
        okay();
        GameServerStandIn.User u = server.user(name);
        waitFor("the gift shown", () -> u.raceCoins > 0 && shows(S.raceCoinsWelcomeGift(u.raceCoins)));
    }

    @Test
    public void newsSeenLeadsToTheMainMenuAndBackLogsOut() throws Exception {
        String name = unique("reader");
        String session = register(name);
        GameServerStandIn.User u = done(name);
        // Only newsSeen is reset, so a login leads to the news screen instead of the main menu.
        u.newsSeen = false;
        launch(session);
        waitForScreen(NewsScreen.class);
        assertTrue(shows(server.newsText));
        // Back on the news screen asks to log out. Confirming returns to the login screen, deletes
        // the cookie and leaves the news unseen on the server.
        tap(find(ImageButton.class, "back"));
        waitForScreen(LogoutScreen.class);
        assertTrue(shows(S.dialogMessageConfirmLogout));
        okay();
        waitForScreen(LoginScreen.class);
        waitFor("cookie dropped", () -> !Config.FH_COOKIE.exists());
        assertFalse(u.newsSeen);

        logIn(name, PASSWORD); // the news is still unseen
        waitForScreen(NewsScreen.class);
        // The check mark on the news screen leads to the main menu. The server's newsSeen flag is
        // set by the game's request, so the test waits for it.
        okay();
        waitForScreen(MainMenuScreen.class);
        waitFor("news marked seen", () -> u.newsSeen);
    }
}
