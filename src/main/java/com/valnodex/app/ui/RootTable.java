/*
 * Builds a reusable scene2d screen skeleton and attaches it to the stage as the root actor. The
 * top holds a back button, a centered title and subtitle (scrolled as a marquee when too wide) and
 * a divider line. Below is a main pane that combines a swappable content pane with a pane of
 * registered buttons, arranged by the chosen LayoutOption. The main pane is first built on the
 * first size change, and ADAPTING layouts rebuild it whenever the orientation flips. Callers fill
 * the content pane through the show* and create* methods.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.scenes.scene2d.Actor;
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
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.Reg.SIZE;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class RootTable extends Table{
	
	/**
	 * Buttons registered through addButton; they only appear in the button pane when
	 * rebuildButtonPane runs.
	 */
	private ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * Cached orientation, kept in sync by hasOrientationChanged during sizeChanged.
	 */
	public boolean isLandscape;
	/**
	 * Ensures the first sizeChanged builds the main pane even if the orientation has not changed.
	 */
	private boolean hasBeenInitializedAlready = false;
	public final LayoutOption layout;
	
	public Table 
		titlePane,
		mainPane, 
		contentPane, 
		buttonPane,
		throbberContainer,
		errorContainer,
		mainContainer,
		tableInScroll,
		titleSubtitleContainer,
		noData;
	
	public Label 
		lTitle, 
		lSubtitle,
		zierleiste;
	
	public ScrollPane
		scroll;
	
	public RootTable(final RaceApp game, String title, String subtitle, ScreenAdapter prevScreen, boolean clearStage, final LayoutOption layout){
		super(R.skin);
		this.layout = layout;
		// The back button returns to this screen, so it must be stored before any interaction.
		game.prevScreen = prevScreen;
		if(clearStage)game.stage.clear();
		setDebug(Config.DEBUG_TABLES,Config.DEBUG_TABLES);
		setFillParent(true);
		// Size changes only start once the table is on the stage and fills it; that is what
		// triggers the first main pane build.
		game.stage.addActor(this);
		
		titlePane = new Table(R.skin);
		titlePane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		add(titlePane)
			.padTop(Value.percentHeight(0.005f, this))
			.padBottom(Value.percentHeight(0.01f, this))
			.padLeft(Value.percentWidth(0.02f, this))
			.padRight(Value.percentWidth(0.02f, this))
			.expandX().fillX();
			
		row();
		Table titleContainer = new Table(R.skin);
		titleContainer.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		titlePane.add(titleContainer).expandX().fillX();
		
		//BackButton
		ImageButton backButton = new ImageButton(R.skin);
		Image img = Reg.createImage("back", SIZE.s, RaceApp.iconColorAlt);
		backButton.add(img).pad(img.getPrefHeight()/10);
		backButton.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Analytics.log(Analytics.TYPE_BACK_BUTTON, Analytics.DEFAULT, "");
				game.setScreen( game.prevScreen );
			}
		});
		titleContainer.add(backButton).expandY().fillY().width(img.getPrefWidth());
		
		//titleSubtitleContainer
		titleSubtitleContainer = new Table(R.skin);
		titleSubtitleContainer.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		titleSubtitleContainer.setClip(true);
		// Together with the equal-width empty cell on the other side, this keeps the title block
		// centered across the row.
		titleContainer.add(titleSubtitleContainer).expandX();
		titleContainer.add().width(Value.percentWidth(1,backButton));//Platzhalter als Gegenstück zum BackButton
		
		titleContainer.validate();
		
		if(title!=null || subtitle!=null){
			// Title and subtitle labels are fixed at two thirds of the root width so long text is
			// clipped by the container rather than widening it.
			Value width = Value.percentWidth(0.666f, this);
			if(title!=null){
				lTitle = new Label(title, R.skin);
				lTitle.setAlignment(Align.center);
				titleSubtitleContainer.add(lTitle).width(width);
			}
			if(subtitle != null){
				titleSubtitleContainer.row();
				lSubtitle = new Label(subtitle, R.skin, "small");
				lSubtitle.setAlignment(Align.center);
				titleSubtitleContainer.add(lSubtitle).width(width);
			}
			// The padding applies to the row holding the divider below the title and subtitle.
			titlePane.row().padTop(Value.percentHeight(0.01f, this));
			zierleiste = new Label("", R.skin, "border");
			titlePane.add(zierleiste).expandX().fillX().height(1);
		}
		mainPane = new Table(R.skin);
		mainPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		add(mainPane).expand().fill();
		
		contentPane = new Table(R.skin);
		contentPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		buttonPane = new Table(R.skin);
		
		// Lays out the tree now so titleSubtitleContainer has a real width for the marquee checks
		// below; this only runs when a title or subtitle exists, which is exactly when those
		// checks run.
		if(title!=null || subtitle!=null)validate();
		
		//make marquee for wide titles
		if(title!=null){
			// Example: a 420 px wide title in a 300 px container gives 120 px clipped, so the
			// marquee travels 300/4 + 120 = 195 px.
			float titleClippedWidth = lTitle.getPrefWidth() - titleSubtitleContainer.getWidth();
			if(titleClippedWidth>0){
				// Left alignment makes the marquee start from the beginning of the text instead of
				// from a centered, already clipped position.
				lTitle.setAlignment(Align.left);
				lTitle.addAction(ActionUtils.marquee(titleSubtitleContainer.getWidth()/4 + titleClippedWidth));
			}
		}
		if(subtitle!=null){
			float subtitleClippedWidth = lSubtitle.getPrefWidth() - titleSubtitleContainer.getWidth();
			if(subtitleClippedWidth>0){
				lSubtitle.setAlignment(Align.left);
				lSubtitle.addAction(ActionUtils.marquee(titleSubtitleContainer.getWidth()/4 + subtitleClippedWidth));
			}
		}
	}
	
	public void determineOrientation(){
		isLandscape = getWidth() > getHeight();
	}
	
	/**
	 * Compares the stored orientation with the new size and flips isLandscape when they disagree.
	 * Example: stored portrait with 800x480 gives (800 < 480) == false, which counts as a change,
	 * so isLandscape becomes true. A square size counts as landscape here.
	 */
	public boolean hasOrientationChanged(float newWidht, float newHeight){
		boolean hasChanged = (isLandscape == (newWidht < newHeight));
		isLandscape ^= hasChanged;
		return hasChanged;
	}
	
	/**
	 * Empties the main pane and places the content pane and the button pane again. ALWAYS_LEFT
	 * puts the buttons in a column on the left. ALWAYS_RIGHT, or ADAPTING in landscape, puts them
	 * in a column on the right. Otherwise the buttons form a row beneath the content.
	 */
	public void rebuildMainPane(){
		mainPane.clear();
		rebuildButtonPane();
		if(layout==LayoutOption.ALWAYS_LEFT){
			mainPane.add(buttonPane).expandY().fillY();
			mainPane.add(contentPane).expand().fill();
		}else if (layout ==LayoutOption.ALWAYS_RIGHT || (layout ==LayoutOption.ADAPTING && isLandscape)){
			mainPane.add(contentPane).expand().fill();
			mainPane.add(buttonPane).expandY().fillY();
		}else{
			mainPane.add(contentPane).expand().fill();
			mainPane.row();
			mainPane.add(buttonPane).expandX().fillX();
		}
	}
	
	public void rebuildButtonPane(){
		buttonPane.clear();
		// Side layouts stack the buttons vertically, and each one stretches to share the column
		// height; the bottom-row layout lines them up horizontally instead.
		if( (layout == LayoutOption.ADAPTING && isLandscape) || layout == LayoutOption.ALWAYS_LEFT || layout == LayoutOption.ALWAYS_RIGHT){
			for(Button button : buttons){
				buttonPane.add(button).expandY().fillY();
				buttonPane.row();
			}
		}else{
			for(Button button : buttons){
				buttonPane.add(button).expandX().fillX();
			}
		}
	}
	
	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// Fixed layouts are evaluated only on the first size change, which builds the main pane in
		// either orientation. ADAPTING layouts are rebuilt every time the orientation flips.
		if(!hasBeenInitializedAlready || layout == LayoutOption.ADAPTING){
			// hasOrientationChanged is evaluated first, so isLandscape is updated even on the
			// first call before the layout is chosen.
			if(hasOrientationChanged(getWidth(), getHeight()) || !hasBeenInitializedAlready){
				rebuildMainPane();
			}
			hasBeenInitializedAlready = true;
		}
	}
	
	public void showThrobber(){
		contentPane.clear();
		contentPane.add(getThrobberContainer()).expand().fill();
	}
	
	public void showError(){
		contentPane.clear();
		contentPane.add(getErrorContainer()).expand().fill();
	}
	
	public void showMain(){
		contentPane.clear();
		contentPane.add(getMainContainer()).expand().fill();
	}
	
	/**
	 * Requires createTableInScroll to have been called first, because scroll is only set there.
	 */
	public void showScroll(){
		contentPane.clear();
		contentPane.add(scroll).expand().fill();
	}
	
	/**
	 * Requires createNoData to have been called first, because noData is only set there.
	 */
	public void showNoData(){
		contentPane.clear();
		contentPane.add(noData).expand().fill();
	}
	
	/**
	 * Has no visible effect until the button pane is rebuilt, so buttons are best added before the
	 * first size change.
	 */
	public void addButton(Button button){
		buttons.add(button);
	}
	
	/**
	 * Replaces any earlier scroll and table. The padding is a fraction of the root width on each
	 * side, for example 0.05 gives 5 percent. Only vertical scrolling is allowed, and rows stack
	 * from the top.
	 */
	public void createTableInScroll(Float padding){
		contentPane.clear();
		tableInScroll = new Table(R.skin);
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		tableInScroll.padLeft(Value.percentWidth(padding, this)).padRight(Value.percentWidth(padding, this));
		tableInScroll.top();
		scroll = new ScrollPane(tableInScroll, R.skin);
		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		scroll.setScrollingDisabled(true, false);
		contentPane.add(scroll).expand().fill();
	}
	
	public void createNoData(CharSequence message){
		// A null message falls back to the shared no-data text.
		CharSequence msg = message == null ? S.exprNoDataFound : message;

		noData = new Table(R.skin);
		noData.add(new Label(msg, R.skin));
	}
	/*** Lazy Instantiation of things ***/
	
	public Table getThrobberContainer(){
		if(throbberContainer==null){
			throbberContainer = new Table(R.skin);
			Texture t =  Reg.getTexture("button-throbber", SIZE.l);
			// Linear filtering smooths the texture while the image rotates; it is set on the
			// texture before the image is created from it.
			t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			Image img = Reg.createImage("button-throbber", SIZE.l);
			throbberContainer.add(img).minHeight(img.getHeight());
			// The rotation pivots around the image center, so the throbber spins in place instead
			// of orbiting its corner.
			img.setOrigin(img.getWidth()/2, img.getHeight()/2);
			img.addAction( ActionUtils.rotateForever());
		}
		
		return throbberContainer;
	}

	public Table getErrorContainer(){
		if(errorContainer==null){
			errorContainer = new Table(R.skin);
			Texture t =  Reg.getTexture("button-warning", SIZE.l);
			t.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			Image img = Reg.createImage("button-warning", SIZE.l);
			errorContainer.add(img).minHeight(img.getHeight());
		}
		return errorContainer;
	}

	public Table getMainContainer(){
		// Created empty on first use and then reused, so content added to it persists across
		// showMain calls.
		if(mainContainer==null){
			mainContainer = new Table(R.skin);
		}
		return mainContainer;
	}
	
}
