/*
 * Lays out one track entry as two rows: the track name, stretched over spare width, beside the
 * record time, with the distance and record holder in smaller left-aligned text beneath.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.valnodex.app.Config;
import com.valnodex.app.util.R;

public class TrackTableItem extends Table {
    public TrackTableItem(String track_name,
                          String distance,
                          String record_time,
                          String record_holder) {
        add(new Label(track_name, R.skin, "small")).expandX().fillX();
        add(new Label(record_time, R.skin, "small")).fillX();
        row();
        add(new Label(distance, R.skin, "micro")).left();
        add(new Label(record_holder, R.skin, "micro")).left();

        setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
    }
}
