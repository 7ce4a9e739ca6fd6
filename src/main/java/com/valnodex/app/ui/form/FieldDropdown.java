/*
 * Offers a choice among given values through a select box, shown by their string forms or by given
 * labels. When hasNull is set, a leading entry mapping to null is prepended, so list indices and
 * valuesAdj positions stay aligned. getValue and setValue translate between the two through that
 * array. A long press hides the list and shows the info text in a dialog.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.S;

import java.util.Arrays;

public class FieldDropdown extends Field {


    /**
     * getControl assigns this during the superclass constructor; a field initializer here would
     * overwrite it.
     */
    private SelectBox<String> selectBox;
    private boolean hasNull;
    private Object[] valuesAdj;

    public FieldDropdown(Object[] values, Object value, String[] valueRepresentations, RaceApp game, CharSequence info) {
        this(values, value, valueRepresentations, game, info, true, null);
    }

    public FieldDropdown(Object[] values, Object value, String[] valueRepresentations, RaceApp game, CharSequence info, boolean hasNull, String nullString) {
        this.hasNull = hasNull;

        // With no labels, or with a label count that differs from the value count, each value's
        // toString is used as its label.
        if (valueRepresentations == null) {
            valueRepresentations = new String[values.length];
            for (int i = 0; i < valueRepresentations.length; i++) valueRepresentations[i] = values[i].toString();
        }
        if (valueRepresentations.length != values.length) {
            Gdx.app.error("FieldDropdown", "valueRepresentations and values must have the same length");
            valueRepresentations = new String[values.length];
            for (int i = 0; i < valueRepresentations.length; i++) valueRepresentations[i] = values[i].toString();
        }
        valuesAdj = values;
        String[] valueRepresentationsAdj = valueRepresentations;
        // For example, values {A, B} become valuesAdj {null, A, B}, with nullString (or the
        // default prompt) as the first label.
        if (this.hasNull) {
            if (nullString == null) nullString = S.exprPleaseSelect;
            valuesAdj = new Object[values.length + 1];
            valueRepresentationsAdj = new String[values.length + 1];
            valuesAdj[0] = null;
            valueRepresentationsAdj[0] = nullString;
            for (int i = 0; i < values.length; i++) {
                valuesAdj[i+1] = values[i];
                valueRepresentationsAdj[i+1] = valueRepresentations[i];
            }
        }
        selectBox.setItems(valueRepresentationsAdj);
        // Values are matched with equals through indexOf on valuesAdj, so the position already
        // counts the prepended null entry.
        if (value != null) selectBox.setSelectedIndex(Arrays.asList(valuesAdj).indexOf(value));

        selectBox.addListener(new ActorGestureListener() {
            @Override
            public boolean longPress(Actor actor, float x, float y) {
                if (game != null &&
                    info != null &&
                    !info.toString().isEmpty()) {
                        selectBox.hideList();
                        game.showInfoDialog(S.wordInfo, info);
                }
                return true;
            }
        });
    }

    @Override
    public Object getValue() {
        // With hasNull set, index 0 returns null, meaning that nothing was chosen.
        return valuesAdj[selectBox.getSelectedIndex()];
    }

    @Override
    public void setValue(Object val) {
        selectBox.setSelectedIndex(Arrays.asList(valuesAdj).indexOf(val));
    }

    @Override
    protected Table getControl() {
        Table container = new Table(R.skin);
        selectBox = new SelectBox<>(R.skin);
        container.add(selectBox).expand().fill();
        return container;
    }
}
