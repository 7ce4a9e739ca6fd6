/*
 * Shows a left-aligned button that asks the game to switch to the given screen on tap, and that
 * shows the info text in a dialog on long press when a game and non-empty info are given. It
 * carries no form value, so getValue returns null and setValue does nothing.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

/** A field to switch to a certain screen.
 */
public class FieldScreenTextButton extends Field {

    private TextButton textButton;


    public FieldScreenTextButton(CharSequence alias, final ScreenAdapter screen, final RaceApp game, CharSequence info) {

        // getControl sets textButton, and the superclass constructor calls it before this body
        // runs.
        textButton.setText(alias.toString());
        textButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // The same screen instance is handed over on every tap.
                game.setScreen(screen);
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if (game != null &&
                    info != null &&
                    !info.toString().isEmpty()) {
                        game.showInfoDialog(S.wordInfo, info);
                }
                return true;
            }
        });

    }

    @Override
    protected Table getControl() {
        textButton = new TextButton(null, R.skin);
        textButton.getLabel().setAlignment(Align.left);
        return textButton;
    }

    @Override
    public Object getValue() {
        return null;
    }


    @Override
    public void setValue(Object val) {
    }

}
