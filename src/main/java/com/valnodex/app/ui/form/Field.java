/*
 * Base of the form controls: the constructor adds each subclass's getControl result as a filling
 * cell, so getControl runs before the subclass constructor body and before its field initializers.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.valnodex.app.util.R;

public abstract class Field extends Table {

    private Object defaultValue;
    protected Object nullValue;

    public Field() {
        super(R.skin);
        add(getControl()).fill().expand();
    }

    public abstract Object getValue();

    public abstract void setValue(Object val);

    protected abstract Table getControl();
}
