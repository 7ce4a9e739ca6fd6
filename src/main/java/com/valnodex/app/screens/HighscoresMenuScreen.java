/*
 * A menu screen with six highscore category buttons, the highscores title and the main menu as
 * back target. These three are supplied to AbstractMenuScreen through the overridden methods.
 * show() logs the screen view before handing over to the base class.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.S;

import java.util.ArrayList;

/**
 * Menu with all highscores items.
 */
public class HighscoresMenuScreen extends AbstractMenuScreen {

    public HighscoresMenuScreen(RaceApp game) {
        super(game);
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_HIGHSCORES_MENU_SCREEN, null);
        super.show();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected ArrayList<ImageButton> getMenuButtons() {
        ArrayList<ImageButton> menus = new ArrayList<>();

        menus.add(new ScreenButton(game, ScreenButton.TYPE.HIGHSCORES_STREETCRED));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.HIGHSCORES_TRACKTIMES));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.HIGHSCORES_TOPSPEED));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.HIGHSCORES_ACCELERATION));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.HIGHSCORES_QUARTERMILE));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.HIGHSCORES_MORE));

        return menus;
    }

    @Override
    protected ScreenAdapter getPrevScreen() {
        // Returns a new MainMenuScreen on each call, not a shared instance.
        return new MainMenuScreen(game);
    }

    @Override
    protected String getTitle() {
        return S.titleHighscores;
    }
}
