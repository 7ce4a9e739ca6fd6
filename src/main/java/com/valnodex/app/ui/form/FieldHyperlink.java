/*
 * Shows a link as a left-aligned button that opens its URI through the platform on tap, and that
 * shows the info text on long press. It holds no form value: getValue returns null and setValue
 * does nothing.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

public class FieldHyperlink extends Field {

    private TextButton textButton;


    public FieldHyperlink(final CharSequence hyperlink, RaceApp game, CharSequence info) {
        this(hyperlink, hyperlink.toString().replaceAll("^mailto:|^http://", ""), game, info);
    }


    public FieldHyperlink(final CharSequence hyperlink, CharSequence alias, RaceApp game, CharSequence info) {

        // textButton already exists here because the superclass constructor called getControl.
        textButton.setText(alias.toString());
        textButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // The full hyperlink, not the alias, is passed to the platform.
                Gdx.net.openURI(hyperlink.toString());
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if (game != null &&
                        info != null &&
                        !info.toString().isEmpty())
                            game.showInfoDialog(S.wordInfo, info);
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
