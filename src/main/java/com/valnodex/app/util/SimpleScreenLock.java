/*
 * Gates a screen behind a text prompt: input switches the game to nextScreen only when the entered
 * text matches the stored string.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.ScreenAdapter;
import com.valnodex.app.RaceApp;

public class SimpleScreenLock implements Input.TextInputListener {

    private final String secret = "dev";
    private final RaceApp game;
    private final ScreenAdapter nextScreen;

    public SimpleScreenLock(RaceApp game, ScreenAdapter nextScreen) {
        this.game = game;
        this.nextScreen = nextScreen;
    }

    @Override
    public void input(String text) {
        // The comparison is exact and case-sensitive with no trimming; any other text, or a
        // cancel, leaves the current screen in place.
        if (text.equals(secret)) {
            // go to next screen
            game.setScreen(nextScreen);
        }
    }

    @Override
    public void canceled() {
        // do nothing
    }
}
