/*
 * Edits a text value through the platform's text input dialog: tapping the button opens the dialog
 * prefilled with the current value, and the dialog's listener feeds the result back through
 * setValue. An empty or null value is stored as null, and the button then shows a prompt instead.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

public class FieldText extends Field {

    private TextButton textButton;
    private String selectedValue;

    private String textInputHint;
    private String textInputTitle;
    private String nullString;


    public FieldText() {
        this(null, null, null);


    }

    public FieldText(CharSequence value) {
        this(value, null, null);
    }


    public FieldText(CharSequence value, RaceApp game, CharSequence info) {
        // nullString must be set before setValue, which shows it when the initial value is null or
        // empty.
        this.nullString = S.exprPleaseTap;
        setValue(value);

        textButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                handleInput();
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


    private void handleInput() {
        Input.TextInputListener listener = new FieldTextListener();
        // Gdx.input.getTextInput returns at once; the entered text arrives later through
        // FieldTextListener.input.
        Gdx.input.getTextInput(listener, textInputTitle, selectedValue, textInputHint);
    }


    @Override
    public String getValue() {
        return selectedValue;
    }


    @Override
    public void setValue(Object val) {
        // For example, "" and null both store null and show nullString, while " abc" is stored as
        // given, without trimming.
        if (val == null || val.toString().isEmpty()) {
            selectedValue = null;
            textButton.setText(this.nullString);
        } else {
            selectedValue = val.toString();
            textButton.setText(val.toString());
        }
    }


    public class FieldTextListener implements Input.TextInputListener {
        @Override
        public void input(String value) {
            // Empty input is turned into null before setValue, matching how setValue treats it.
            if (value.isEmpty()) value = null;
            FieldText.this.setValue(value);
        }

        @Override
        public void canceled() {}
    }


}
