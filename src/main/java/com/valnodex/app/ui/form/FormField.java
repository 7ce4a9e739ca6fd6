/*
 * Wraps a Field with a name and a small caption under it, and forwards getValue to the wrapped
 * field.
 */
package com.valnodex.app.ui.form;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.valnodex.app.Config;
import com.valnodex.app.util.R;

public class FormField extends Table {

    final private Field field;

    public FormField(String name, Field f, String label) {
        super(R.skin);


        field = f;
        setName(name);

        setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

        // The field row is at least 10% taller than the field's preferred height; for example, 40
        // becomes 44.
        add(field).expandX().fillX().minHeight(f.getPrefHeight() * 1.1f);
        row();
        add(new Label(label, R.skin, "micro")).left();

    }

    public Object getValue() {
        return this.field.getValue();
    }


}
