/*
 * Builds one leaderboard row as a two-row table: rank, user name and formatted street cred on top,
 * and the last-online text in smaller type below.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;

public class StreetCredTableItem extends Table {
    public StreetCredTableItem(int street_cred_rank,
                               String user_name,
                               String last_online,
                               int street_cred) {
        add(new Label(street_cred_rank + ".", R.skin, "small"));
        add(new Label(user_name, R.skin, "small")).expandX().fillX();
        add(new Label(RaceApp.integerFormat.format(street_cred), R.skin, "small")).fillX();
        row();
        // The empty cell fills the rank column so that the last-online label lines up under the
        // user name.
        add();
        add(new Label(last_online, R.skin, "micro")).left();

        setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
    }
}
