/*
 * Shows a full-screen overlay whose dialog box holds an optional title, a scrolling message, and
 * check and cross buttons. The constructor builds the panes and places the box near the top, 90%
 * wide and 40% high. It then calls rebuildMainPane to put the buttons beside or below the message.
 * showDialog adds the overlay to the game's stage. Either button stores "OKAY" or "CANCEL" both in
 * this dialog and in game.returnObject, then removes the overlay.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;

public class InputDialog extends Button {
	/**
	 * Starts true and is read only in rebuildMainPane, which runs from the constructor.
	 */
	public boolean isLandscape = true;
    public final LayoutOption layoutOption;
	protected final RaceApp game;
    
    public Table mainPane;
    public Table contentPane;
    public Table buttonPane;
	
    private ImageButton okayButton;
	private ImageButton cancelButton;
	
	/**
	 * Stays null until a button is pressed, then holds "OKAY" or "CANCEL".
	 */
	private Object returnObject;
    
    public InputDialog(final RaceApp game, CharSequence title, CharSequence message, LayoutOption layoutOption) {
        super(R.skin, "transparent");
        this.game = game;
        this.layoutOption = layoutOption;
        setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        setFillParent(true);

        final Button dialog = new Button(R.skin, "dialog");
        dialog.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        dialog.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(0.2f)));
        dialog.setColor(R.skin.getColor("yellow-main"));

        // Titel
        if (title != null && !title.toString().isEmpty()) {
            Table titlePane = new Table(R.skin);
            titlePane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
            dialog.add(titlePane).padTop(Value.percentHeight(0.005f, this)).padBottom(Value.percentHeight(0.01f, this))
                    .padLeft(Value.percentWidth(0.02f, this)).padRight(Value.percentWidth(0.02f, this))
                    .expandX().fillX();

            // The title cell is two thirds of the dialog's width, and this label is not set to
            // wrap.
            Value width = Value.percentWidth(0.666f, dialog);
            Label lTitle = new Label(title, R.skin);
            lTitle.setAlignment(Align.center);
            titlePane.add(lTitle).width(width).padBottom(Value.percentHeight(0.01f, this));
            titlePane.row();

            // Zierleiste
            Label zierleiste = new Label("", R.skin, "border");
            titlePane.add(zierleiste).expandX().fillX().height(1);
        }

        mainPane = new Table(R.skin);
        mainPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
        dialog.row();
        dialog.add(mainPane).expand().fill();

        contentPane = new Table(R.skin);
        contentPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

        // Meldung
        contentPane.add(InfoDialog.createMessageScroll(message, dialog)).fill().expand();

        // Buttons
        buttonPane = new Table(R.skin);
        buttonPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);

        okayButton = new ImageButton(R.skin);
        Image img = Reg.createImage("button-check", Reg.SIZE.n);
        // The padding is a tenth of the icon height, so an icon 60 high gets 6 pixels on each
        // side.
        okayButton.add(img).pad(img.getPrefHeight() / 10);
        okayButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor button) {
				okay();
			}
		});

        cancelButton = new ImageButton(R.skin);
        img = Reg.createImage("button-x", Reg.SIZE.n);
        // The cross button gets the same tenth-of-height padding as the check button.
        cancelButton.add(img).pad(img.getPrefHeight() / 10);
        cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor button) {
				cancel();
			}
		});
    	
    	float width = 0.9f;
    	float height = 0.4f;
	
		// Padding each side by (1 - 0.9) / 2 = 5% of the overlay width centres the 90%-wide box.
		// The top pad is 0.5% of the height, which is 3.6 pixels on a screen 720 high.
		add(dialog).padTop(Value.percentHeight(0.005f, this))
			.padLeft(Value.percentWidth((1f - width) / 2, this))
			.padRight(Value.percentWidth((1f - width) / 2, this))
			.height(Value.percentHeight(height, this)).width(Value.percentWidth(width, this));


        rebuildMainPane();
    }


    /**
     * Clears both tables and adds the same two button instances back, so it can run again.
     * ALWAYS_LEFT or landscape ADAPTING stacks check over cross to the left of the message. Every
     * other option puts the two buttons side by side below the message.
     */
    private void rebuildMainPane() {
        mainPane.clear();
        buttonPane.clear();
     
        if (layoutOption == LayoutOption.ALWAYS_LEFT
			|| (layoutOption == LayoutOption.ADAPTING && isLandscape)) {
            buttonPane.add(okayButton);
            buttonPane.row();
            buttonPane.add(cancelButton);
        	
            mainPane.add(buttonPane);
	        mainPane.add(contentPane).expand().fill();
        } else {
            buttonPane.add(okayButton);
            buttonPane.add(cancelButton);
         	
            mainPane.add(contentPane).expand().fill();
            mainPane.row();
            mainPane.add(buttonPane);
        }
    }
    
    /**
     * Only adds the overlay to the game's stage. The user's choice is written later by okay or
     * cancel, both here and in game.returnObject.
     */
    public Object showDialog() {
    	Gdx.app.debug("DEBUG", "debug 1");
    	
    	Gdx.app.debug("DEBUG", "debug 2");
    	game.stage.addActor(this);
		return returnObject;
	}
	
	/**
	 * Stores the result in both places before removing the overlay, so game.returnObject already
	 * holds it once the dialog is gone.
	 */
	private void okay() {
		returnObject = "OKAY";
		game.returnObject = "OKAY";
		Gdx.app.debug("DEBUG", "okay()");
        remove();
        invalidate();
	}
	
	/**
	 * Works like okay but stores "CANCEL". No screen change happens here, unlike the close actions
	 * of InfoDialog and OptionsDialog.
	 */
	private void cancel() {
		returnObject = "CANCEL";
		game.returnObject = "CANCEL";
		Gdx.app.debug("DEBUG", "cancel()");
		remove();
		invalidate();
	}
}
