/*
 * Cycles through a fixed set of values on a button: each tap moves to the next value and shows its
 * label, wrapping after the last. setValue and iterateValue keep idx, selectedValue and the button
 * text in step. The boolean constructors offer true and false with localized labels, and a long
 * press shows the info text in a dialog.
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

import java.util.Arrays;

public class FieldEnum extends Field {


    private Object[] values;
    private TextButton textButton;
    private String[] valueRepresentations;
    private Object selectedValue;

    /**
     * This is the position of selectedValue in values; setValue in the constructor sets it again.
     */
    private int idx = 0;


    public FieldEnum(Object[] values) {
        this(values, null, null, null, null);
    }

    public FieldEnum(Object[] values, String value) {
        this(values, value, null, null, null);
    }

    /**
     * Delegates to the boolean constructor, so b becomes the initial selection of {true, false}.
     */
    public FieldEnum(boolean b) {
        this(b, null, null);
    }


    public FieldEnum(String[] values, RaceApp game, CharSequence info) {
        this(values, null, null, game, info);
    }


    public FieldEnum(boolean b, RaceApp game, CharSequence info) {
        this(new Object[]{true, false}, b, new String[]{S.wordTrue, S.wordFalse}, game, info);
    }


    public FieldEnum(Object[] values, Object value, String[] valueRepresentations, RaceApp game, CharSequence info) {

        // Missing or mismatched labels fall back to each value's toString.
        if (valueRepresentations == null) {
            valueRepresentations = new String[values.length];
            for (int i = 0; i < valueRepresentations.length; i++) valueRepresentations[i] = values[i].toString();
        }
        if (valueRepresentations.length != values.length) {
            Gdx.app.error("FieldEnum", "valueRepresentations and values must have the same length");
            valueRepresentations = new String[values.length];
            for (int i = 0; i < valueRepresentations.length; i++) valueRepresentations[i] = values[i].toString();
        }

        // With no initial value, the first entry is selected.
        if (value == null) value = values[0];
        this.values = values;
        this.valueRepresentations = valueRepresentations;
        setValue(value);

        textButton.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                iterateValue();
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


    private void iterateValue() {
        // The index is incremented first and then wrapped; for example, with 3 values, idx 2
        // becomes 3 % 3 = 0.
        idx = ++idx % values.length;
        selectedValue = values[idx];
        textButton.setText(valueRepresentations[idx]);
    }


    public int getIdx() { return idx; }


    @Override
    public Object getValue() {
        return selectedValue;
    }


    @Override
    public void setValue(Object val) {
        // Values are matched by equals; a value not in values gives −1, and values[-1] throws
        // ArrayIndexOutOfBoundsException.
        idx = Arrays.asList(values).indexOf(val);
        selectedValue = values[idx];
        textButton.setText(valueRepresentations[idx]);
    }


    /** Check if this field as a boolean value is true
     */
    public boolean isBooleanTrue() {
        // Accepts the Boolean from the boolean constructors or the string "TRUE"; any other value
        // returns false.
        return getValue().equals(Boolean.TRUE) || getValue().equals("TRUE");
    }


}
