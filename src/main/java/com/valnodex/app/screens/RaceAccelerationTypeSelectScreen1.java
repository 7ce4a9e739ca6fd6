/*
 * Offers five acceleration runs, from 0–50 up to 0–120 km/h, as screen buttons, and supplies the
 * buttons, back screen and title through the overridden menu hooks.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class RaceAccelerationTypeSelectScreen1 extends AbstractMenuScreen {
    public RaceAccelerationTypeSelectScreen1(RaceApp game) {
        super(game);
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_ACCELERATION_TYPE_SELECT_SCREEN_1, null);
        // The analytics event is logged before the base class builds the screen.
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
        // A new list and new buttons are built on every call; the list order is the order of the
        // five types below, with 0–100 first.
        ArrayList<ImageButton> menus = new ArrayList<>();

        // Anfahrten
        menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ACCELERATION_KMH_000_100));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ACCELERATION_KMH_000_050));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ACCELERATION_KMH_000_060));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ACCELERATION_KMH_000_080));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.RACE_ACCELERATION_KMH_000_120));

        return menus;
    }

    @Override
    protected ScreenAdapter getPrevScreen() {
        // Back leads to the race type selection, which is created anew each time.
        return new RaceTypeSelectScreen(game);
    }

    @Override
    protected String getTitle() {
        return  S.titleAccelerationType;
    }
}
