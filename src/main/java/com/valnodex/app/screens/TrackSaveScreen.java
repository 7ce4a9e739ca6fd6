/*
 * Shows a form for saving a recorded path as a named track on the server. If the path has fewer
 * than 5 points or a track length under 20, the form is replaced by a message whose buttons either
 * start a new recording or return to the main menu. Confirming a non-empty name sends the adjusted
 * path, start point, generated checkpoints and default locale. The screen is its own HTTP
 * listener: a 200 reply tagged Api.REQ_SAVE opens the track selection screen, and other statuses
 * or failures go to default error runnables. show() must run first, because root and both panes
 * are created there.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Track;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Save a track by sending it to the server.
 */
public class TrackSaveScreen extends ScreenAdapter implements Net.HttpResponseListener
{
    protected final RaceApp    game;
    /**
     * Each element is one recorded point as a double array. It is only read here and handed to the
     * Track helpers.
     */
    protected final ArrayList<double[]> recordedPath;
    /**
     * Holds the name the user typed. It is null until saveTrack first runs, and showTrackSaveForm
     * restores it into the text field if the form is built again.
     */
    private String trackCode;

    private RootTable root;
    private Table     buttonPane;
    private Table     formPane;
    /**
     * Exists only after showTrackSaveForm has run, so saveTrack can be reached only through that
     * form's okay button.
     */
    private TextField cTrackCode;

    public TrackSaveScreen(final RaceApp game, ArrayList<double[]> recordedPath)
    {
        this.game = game;
        this.recordedPath = recordedPath;
    }

    @Override
    public void show()
    {
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_TRACK_SAVE_SCREEN, null);

        // The back target given to RootTable is a new main menu screen, whichever screen opened
        // this one.
        final ScreenAdapter prevScreen = new MainMenuScreen(game);
        root = new RootTable(game, S.titleSaveTrack, null, prevScreen, true, LayoutOption.ADAPTING);

        formPane = new Table(R.skin);
        root.contentPane.add(formPane).expand().fill();

        buttonPane = new Table(R.skin);
        root.contentPane.row();
        root.contentPane.add(buttonPane).expandX().fillX();

        // Show the track save form if the track is long enough, else
        // show a message that the track is too short and offer back button.
        if (recordedPath.size() < 5 || Track.getTrackLength(recordedPath) < 20) {
            // For example, 4 points are too short whatever their length, and the length is then
            // not computed because || short-circuits. 10 points spanning 15 are also too short.
            showTrackTooShortForm();
        } else {
            showTrackSaveForm();
        }
    }

    @Override
    public void hide()
    {
        // dispose() is empty, so leaving the screen releases nothing. Navigation always builds a
        // new screen instance.
        dispose();
    }

    @Override
    public void dispose()
    {

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showTrackTooShortForm()
    {
        // Only formPane is cleared; buttons are appended to buttonPane without clearing it.
        formPane.clear();

        Table tableInScroll = new Table(R.skin);
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Each side is padded by 10% of root's width, measured against root at layout time.
        tableInScroll.padLeft(Value.percentWidth(0.1f, root)).padRight(Value.percentWidth(0.1f, root));
        ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // Horizontal scrolling is off, so the wrapping label takes the pane's width and only
        // vertical scrolling remains.
        scroll.setScrollingDisabled(true, false);
        formPane.add(scroll).expand().fill();

        tableInScroll.row().padTop(Value.percentHeight(0.05f, root));
        Label info = new Label("The recorded track is too short. Please record a longer track.", R.skin, "small");
        info.setWrap(true);
        info.setAlignment(Align.center);
        tableInScroll.add(info).expandX().fillX();

        // Okay button
        ImageButton okayButton = new ImageButton(R.skin);
        { final Image img = Reg.createImage("button-check");
            // A third of the image's preferred height is used as padding on every side.
            okayButton.add(img).pad(img.getPrefHeight() / 3f);
        }
        okayButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // In this form "okay" means record again, not save.
                goToTrackRecordScreen();
        }});
        buttonPane.add(okayButton);

        // Cancel button
        ImageButton cancelButton = new ImageButton(R.skin);
        { final Image img = Reg.createImage("button-x");
            cancelButton.add(img).pad(img.getPrefHeight() / 3f);
        }
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goToMainMenu();
        }});
        buttonPane.add(cancelButton);
    }

    private void showTrackSaveForm()
    {
        formPane.clear();

        Table tableInScroll = new Table(R.skin);
        tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        tableInScroll.padLeft(Value.percentWidth(0.1f, root)).padRight(Value.percentWidth(0.1f, root));
        ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
        scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        scroll.setScrollingDisabled(true, false);
        formPane.add(scroll).expand().fill();

        tableInScroll.row().padTop(Value.percentHeight(0.05f, root));
        Label info = new Label
                (S.trackWithLengthRecorded(Track.getTrackLength(recordedPath)), R.skin, "small");
        info.setWrap(true);
        info.setAlignment(Align.center);
        tableInScroll.add(info).expandX().fillX();

        tableInScroll.row().padTop(Value.percentHeight(0.05f, root));
        cTrackCode = new TextField("", R.skin);
        cTrackCode.setAlignment(Align.center);
        // Restores a name entered earlier so it is not lost when the form is rebuilt.
        if (trackCode != null) cTrackCode.setText(trackCode);
        tableInScroll.add(cTrackCode).expandX().fillX();

        tableInScroll.row();
        tableInScroll.add(new Label(S.exprTrackName, R.skin, "micro")).left();

        // Okay button
        ImageButton okayButton = new ImageButton(R.skin);
        { final Image img = Reg.createImage("button-check");
            okayButton.add(img).pad(img.getPrefHeight() / 3f);
        }
        okayButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                saveTrack();
        }});
        buttonPane.add(okayButton);

        // Cancel button
        ImageButton cancelButton = new ImageButton(R.skin);
        { final Image img = Reg.createImage("button-x");
            cancelButton.add(img).pad(img.getPrefHeight() / 3f);
        }
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goToMainMenu();
        }});
        buttonPane.add(cancelButton);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void saveTrack()
    {
        // The text is not trimmed, so a name made only of spaces still counts as non-empty.
        trackCode = cTrackCode.getText();

        if (trackCode != null && !trackCode.isEmpty()) {
            // Send track to server.
            sendSaveRequest();
        } else {
            // An empty name sends no request and only explains why in an info dialog.
            game.showInfoDialog(S.wordInfo, S.dialogMessageForgotTrackName);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void goToMainMenu()
    {
        game.setScreen(new MainMenuScreen(game));
    }

    private void goToTrackRecordScreen()
    {
        game.setScreen(new TrackRecordScreen(game));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Net

    public void sendSaveRequest()
    {
        // The throbber covers the request. On success the whole screen is replaced rather than the
        // throbber being hidden here.
        root.showThrobber();

        // The start point comes from the raw path, while the checkpoints are generated from the
        // adjusted path that is actually sent.
        final double startpoint[] = Track.getStartpoint(recordedPath);
        final ArrayList<double[]> adjustedPath = Track.adjustRecordedPath(recordedPath);
        final Integer checkpoints[] = Track.autoGenerateCheckpoints(adjustedPath);

        ObjectMap<String,Object> map = new ObjectMap<String,Object>();
        map.put("q",                  "track");
        map.put("track_code",         trackCode);
        map.put("track_path",         adjustedPath);
        map.put("track_startpoint",   startpoint);
        map.put("track_checkpoints",  checkpoints);
        // The default locale as a string, for example "en_US".
        map.put("locale_code",        Locale.getDefault().toString());

        // The request is tagged Api.REQ_SAVE, and handleHttpResponse expects the server to echo
        // that id back in the req_id field.
        Net.HttpRequest request =
                NetUtils.createRequest(map, Api.REQ_SAVE, Api.INSERT);
        // The call is asynchronous and callbacks arrive off the render thread, which is why every
        // UI change below goes through postRunnable.
        Gdx.net.sendHttpRequest(request, this);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Net listener

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse)
    {
        final HttpStatus status = httpResponse.getStatus();
        // Only a 200 body is parsed as JSON.
        if (status.getStatusCode() == HttpStatus.SC_OK) {
            JsonReader j = new JsonReader();
            JsonValue resp = j.parse(httpResponse.getResultAsString());
            // A missing req_id falls back to Api.REQ_UNDEFINED, which no case matches, so such a
            // reply is silently ignored.
            final int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);

            switch (reqId) {
                case Api.REQ_SAVE:
                    // The screen switch is posted so that it runs on the render thread.
                    Gdx.app.postRunnable(new Runnable() { @Override public void run() {
                        game.setScreen(new TrackSelectScreen(game));
                    }});
                    break;
            }
        } else {
            // Passes the status code and raw body, with this screen as context, to the shared HTTP
            // error handler.
            Gdx.app.postRunnable(new DefaultHttpErrorRunnable(status.getStatusCode(), httpResponse.getResultAsString(), game, this));
        }
    }

    @Override
    public void failed(Throwable t)
    {
        // Network failures and exceptions go to the shared failure handler on the render thread.
        Gdx.app.postRunnable(new DefaultFailedRunnable(t, game, this));
    }

    /**
     * Cancellation is ignored, so the throbber shown by sendSaveRequest stays on screen.
     */
    @Override
    public void cancelled()
    {

    }
}
