/*
 * Tells the player why a race was stopped, showing the given message in a wrapped, centred label
 * with a check button under it. Pressing the button returns to game.prevScreen, while the
 * RootTable's back target is a new TrackSelectScreen. The layout is rebuilt on every show(), and
 * hiding disposes the screen, whose dispose() does nothing.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class RaceAbortScreen extends ScreenAdapter {
    protected final RaceApp game;
    private RootTable root;
    /**
     * Kept as a CharSequence and passed straight to the Label, so styled or mutable text is used
     * without conversion to String.
     */
    protected final CharSequence message;

    public RaceAbortScreen(RaceApp game, CharSequence message) {
        this.game = game;
        this.message = message;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_RACE_ABORT_SCREEN, null);
        ScreenAdapter prevScreen = new TrackSelectScreen(game);
        root = new RootTable(game, S.titleRaceAborted, null, prevScreen, true, LayoutOption.ADAPTING);

        Label l = new Label(message, R.skin, "small");
        l.setWrap(true);
        l.setAlignment(Align.center);
        // The padding is 10% of the root width on all four sides, top and bottom included, and the
        // label takes the rest of the space.
        root.contentPane.add(l).pad(Value.percentWidth(0.1f, root)).expand().fill();

        Table buttonPane = new Table(R.skin);
        root.contentPane.row();
        root.contentPane.add(buttonPane);

        ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check");
        // The padding is a tenth of the icon's preferred height, much tighter than the third used
        // on the news screen.
        okayButton.add(img).pad(img.getPrefHeight() / 10);
        okayButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                okay();
            }
        });
        buttonPane.add(okayButton);
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
    }

    private void okay() {
        // Whatever screen the app stored as prevScreen is shown, which may differ from the track
        // selection used as the back target.
        game.setScreen(game.prevScreen);
    }
}
