/*
 * Displays read-only text in a label: setValue replaces the text with the argument's toString, and
 * getValue returns the label's current text. A long press shows the info text in a dialog when a
 * game and non-empty info are given.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

public class FieldLabel extends Field {

    private Label label;

    public FieldLabel(CharSequence value, RaceApp game, CharSequence info) {
        // getControl created the label during the superclass constructor, so it can be set here; a
        // null value fails at toString.
        setValue(value.toString());
        label.addListener(new ActorGestureListener() {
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
        Table container = new Table(R.skin);
        label = new Label(null, R.skin);
        container.add(label).expand().fill();
        return container;
    }


    @Override
    public Object getValue() {
        return label.getText();
    }


    @Override
    public void setValue(Object val) {
        label.setText(val.toString());
    }

}
