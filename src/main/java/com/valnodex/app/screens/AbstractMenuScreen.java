package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;

import java.util.ArrayList;

/**
 * Superclass for menu screens laid out as a grid of buttons.
 */
public abstract class AbstractMenuScreen extends ScreenAdapter {

    protected final RaceApp game;
    /**
     * Fade-ins run only on the first show. Later rebuilds, including those triggered by resize,
     * appear without animation.
     */
    private boolean hasBeenInitializedAlready = false;

    // UI
    private RootTable root;
    private int nCol;

    public AbstractMenuScreen(RaceApp game) {
        this.game = game;
    }

    @Override
    public void show() {
        root = new RootTable(game, getTitle(), null, getPrevScreen(), true, LayoutOption.ADAPTING);

        // UI: construct a set of buttons to fill the table
        nCol = (game.vp.getScreenWidth() < game.vp.getScreenHeight()) ? 2 : 3;
        ArrayList<ImageButton> buttons = getMenuButtons();
        // Turning rounding off keeps uniform cells at their exact fractional sizes instead of
        // integer-rounded ones.
        root.contentPane.setRound(false);
        for (int i = 0; i < buttons.size(); i++) {
            // A new row starts after every nCol buttons. For example, 6 buttons in 2 columns break
            // before indices 2 and 4.
            if (i > 0 && i % nCol == 0)
                root.contentPane.row();
            ImageButton btn = buttons.get(i);
            btn.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            root.contentPane.add(btn).uniform().expand().fill();
            if (!hasBeenInitializedAlready) {
                // Button i starts fading in after 0.05*(i+1) s: 0.05, 0.10, 0.15 and so on.
                btn.addAction(ActionUtils.delayedFadeIn(i * 0.05f + 0.05f, 1f));
            }
        }
        if (!hasBeenInitializedAlready) {
            root.addAction(ActionUtils.delayedFadeIn(0.05f, 0.2f));
        }
        hasBeenInitializedAlready = true;
    }



    /**
     * Get list of menu buttons: should have a constant number of entries!
     * @return List of menu buttons, assumes rectangle grid possible, with nCol columns
     */
    abstract protected ArrayList<ImageButton> getMenuButtons();

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() { }

    @Override
    public void resize (int width, int height) {
        // The screen is rebuilt only when the orientation no longer matches the current column
        // count. A square size never triggers a rebuild.
        if ((nCol == 3 && width < height)
                || (nCol == 2 && width > height)) {
            show();
        }
    }

    /**
     * @return Title or null if not set
     */
    protected String getTitle() {
        return null;
    }

    protected ScreenAdapter getPrevScreen() {
        // Override for specialised prev screen
        return new MainMenuScreen(game);
    }

}
