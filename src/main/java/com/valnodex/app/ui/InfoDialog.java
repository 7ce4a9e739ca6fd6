/*
 * Shows a full-screen transparent overlay holding a centred dialog box with an optional title, a
 * scrolling message and one check button. The constructor builds the title, content and button
 * tables and sizes the box to 75% of the overlay each way. It then calls rebuildMainPane, which
 * puts the button pane to the left of, to the right of or below the message, depending on layout
 * and isLandscape. Pressing the button removes the overlay from its parent. If a screen was given,
 * the game then switches to it.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;

import java.util.ArrayList;

public class InfoDialog extends Button {
	/**
	 * Starts true and is read only while the panes are rebuilt, so ADAPTING puts the buttons in a
	 * right-hand column until it changes.
	 */
	public boolean isLandscape = true;
    public final LayoutOption layout;
    private final RaceApp game;
    /**
     * May be null, in which case okay() only removes the overlay and the current screen stays.
     */
    private final ScreenAdapter screenAfterOkay;

    public Table mainPane;
    public Table contentPane;
    public Table buttonPane;

	/**
	 * Holds only the check button, and rebuildButtonPane lays out whatever this list contains, in
	 * list order.
	 */
	private ArrayList<ImageButton> buttons;
    
    public InfoDialog(final RaceApp game, CharSequence title, CharSequence message, LayoutOption layoutOption, final ScreenAdapter screenAfterOkay) {
        super(R.skin, "transparent");
        this.game = game;
        this.screenAfterOkay = screenAfterOkay;
        this.layout = layoutOption;
        setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // The overlay covers its parent, so every Value.percent taken of this actor below is a
        // fraction of the parent's size.
        setFillParent(true);

        final Button dialog = new Button(R.skin, "dialog");
        dialog.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        // The box starts fully transparent and fades in over 0.2 seconds once it is on a stage and
        // acting.
        dialog.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2f)));
        dialog.setColor(R.skin.getColor("yellow-main"));

        // Titel
        if (title != null && !title.toString().isEmpty()) {
            Table titlePane = new Table(R.skin);
            titlePane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            dialog.add(titlePane).padTop(Value.percentHeight(0.005f, this)).padBottom(Value.percentHeight(0.01f, this))
                    .padLeft(Value.percentWidth(0.02f, this)).padRight(Value.percentWidth(0.02f, this))
                    .expandX().fillX();

            // The title wraps at two thirds of the dialog's width, so a dialog 600 wide gives a
            // label 399.6 wide.
            Value width = Value.percentWidth(0.666f, dialog);
            Label lTitle = new Label(title, R.skin);
            lTitle.setWrap(true);
            lTitle.setAlignment(Align.center);
            titlePane.add(lTitle).width(width).padBottom(Value.percentHeight(0.01f, this));
            titlePane.row();

            // Zierleiste
            Label zierleiste = new Label("", R.skin, "border");
            // An empty label in the border style, one pixel high and stretched across, draws a
            // rule under the title.
            titlePane.add(zierleiste).expandX().fillX().height(1);
        }

        mainPane = new Table(R.skin);
        mainPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        dialog.row();
        dialog.add(mainPane).expand().fill();

        contentPane = new Table(R.skin);
        contentPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

        // Meldung
        contentPane.add(createMessageScroll(message, dialog)).fill().expand();

        // Buttons
        buttonPane = new Table(R.skin);
        buttonPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

        final ImageButton okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check", Reg.SIZE.n);
        // The padding is a tenth of the icon height, so an icon 60 high gets 6 pixels on each
        // side.
        okayButton.add(img).pad(img.getPrefHeight() / 10);
        okayButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				okay();
			}
		});
		
		buttons = new ArrayList<ImageButton>();
		buttons.add(okayButton);
		
		float width = 0.75f;
		float height = 0.75f;
	
		// The box takes 75% of the overlay's width and height, so a 1280×720 overlay gives a
		// 960×540 box.
		add(dialog).height(Value.percentHeight(height, this)).width(Value.percentWidth(width, this));
        
        pack();

        // This runs last because it needs buttons, buttonPane and contentPane to exist already.
        rebuildMainPane();
    }

    /**
     * The message, centred and wrapped, in a scroll pane; it is kept 5% of the dialog width away
     * from each side. InputDialog and OptionsDialog show their message the same way.
     */
    static ScrollPane createMessageScroll(CharSequence message, Button dialog) {
        Table tableInScroll = new Table(R.skin);
        tableInScroll.padLeft(Value.percentWidth(.05f, dialog)).padRight(Value.percentWidth(.05f, dialog));
        Label lMessage = new Label(message, R.skin, "small");
        lMessage.setAlignment(Align.center);
        lMessage.setWrap(true);
        tableInScroll.add(lMessage).fill().expand();
        return new ScrollPane(tableInScroll, R.skin);
    }


    /**
     * Clears mainPane and adds both panes again. ALWAYS_LEFT puts the buttons first, ALWAYS_RIGHT
     * or landscape ADAPTING puts them after the message, and every other option stacks them under
     * the message.
     */
    private void rebuildMainPane() {
        mainPane.clear();

        rebuildButtonPane();
        if (layout == LayoutOption.ALWAYS_LEFT) {
            mainPane.add(buttonPane).expandY().fillY();
            mainPane.add(contentPane).expand().fill();

        } else if (layout == LayoutOption.ALWAYS_RIGHT || (layout == LayoutOption.ADAPTING && isLandscape)) {
            mainPane.add(contentPane).expand().fill();
            mainPane.add(buttonPane).expandY().fillY();

        } else {
            mainPane.add(contentPane).expand().fill();
            mainPane.row();
            mainPane.add(buttonPane).expandX().fillX();
        }
    }
	
	/**
	 * For the side layouts each button gets its own row, stretched vertically. Otherwise all
	 * buttons share one row, stretched horizontally. This condition must pick side or bottom the
	 * same way rebuildMainPane does.
	 */
	public void rebuildButtonPane() {
        buttonPane.clear();
		if (layout == LayoutOption.ALWAYS_LEFT
			|| layout == LayoutOption.ALWAYS_RIGHT
			|| (layout == LayoutOption.ADAPTING && isLandscape)) {
			
			for (Button button : buttons) {
				buttonPane.add(button).expandY().fillY();
				buttonPane.row();
			}
		} else {
			for (Button button : buttons) {
				buttonPane.add(button).expandX().fillX();
			}
		}
    }
    
    /**
     * The overlay leaves the stage before the screen switch, and the switch happens only when a
     * screen was given.
     */
    private void okay() {
        remove();
        invalidate();
        if (screenAfterOkay != null) game.setScreen(screenAfterOkay);
    }
}
