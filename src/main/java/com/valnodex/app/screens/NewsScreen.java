/*
 * Shows one news text in a centred, wrapped label inside a vertically scrolling pane, with a
 * single check button below it. The id and text are fixed at construction, and show() builds the
 * layout anew each time. Pressing the button reports the id to the server as seen and opens the
 * main menu, while the RootTable's back target is a logout screen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class NewsScreen extends ScreenAdapter {
    protected final RaceApp game;
    private RootTable root;
    private final int newsId;
    private final String newsText;

    public NewsScreen(RaceApp game, int newsId, String newsText) {
        this.game = game;
        this.newsId = newsId;
        this.newsText = newsText;
    }

    @Override
    public void show() {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_NEWS_SCREEN, null);
        // Going back from here leads to logout, not to the main menu that okay() opens.
        ScreenAdapter prevScreen = new LogoutScreen(game);
        root = new RootTable(game, S.titleWhatsNew, null, prevScreen, true, LayoutOption.ADAPTING);

        Table tableInScroll = new Table();
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Side padding is 7% of the root width on each side, so the text wraps within the middle
        // 86%.
        tableInScroll.padLeft(Value.percentWidth(0.07f, root)).padRight(Value.percentWidth(0.07f, root));
        ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
        // Horizontal scrolling is off so the wrapped label sizes to the pane width; long news
        // scrolls vertically only.
        scroll.setScrollingDisabled(true, false);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        root.contentPane.add(scroll).expand().fill();

        Label lText = new Label(newsText, R.skin, "small");
        lText.setWrap(true);
        lText.setAlignment(Align.center);
        tableInScroll.add(lText).expand().fill();

        Table buttonPane = new Table(R.skin);
        root.contentPane.row();
        root.contentPane.add(buttonPane);

        ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check", Reg.SIZE.n);
        // The padding is a third of the icon's preferred height on every side, so a 60 px icon
        // gets 20 px.
        okayButton.add(img).pad(img.getPrefHeight() / 3);
        okayButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                okay();
            }
        });
        buttonPane.add(okayButton).fillY();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
    }

    private void okay() {
        ObjectMap<String, Object> map = new ObjectMap<String, Object>();
        // The request body carries the query name news_seen and this screen's newsId.
        map.put("q", "news_seen");
        map.put("news_id", newsId);
        Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_SAVE, Api.AUTH_INSERT);
        // No response listener is given, so nothing here checks the result, and the screen changes
        // straight after sending.
        Gdx.net.sendHttpRequest(r, null);
        game.setScreen(new MainMenuScreen(game));
    }
}
