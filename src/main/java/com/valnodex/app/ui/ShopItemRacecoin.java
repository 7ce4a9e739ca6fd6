/*
 * Builds one shop entry as a "shop-item" styled button with four stacked rows: a title label, a
 * racecoin icon next to the coin count, a large image with a preferred size of 300 by 200, and a
 * price label. All content comes from the constructor arguments; the game argument is not read
 * here.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.valnodex.app.RaceApp;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;

public class ShopItemRacecoin extends Button {

	public ShopItemRacecoin(final RaceApp game, final String titleId, final int nRacecoin, final String largeImage, final String priceTag) {
		super(R.skin, "shop-item");
		add(new Label(titleId, R.skin)).expandX();
		row();
		Table racecoinContainer = new Table(R.skin);
		racecoinContainer.add(Reg.createImage("racecoin", Reg.SIZE.s));
		// The padding is 10 percent of the label's own height, so the gap around the count scales
		// with the font.
		racecoinContainer.add(new Label(Integer.toString(nRacecoin), R.skin, "small")).pad(Value.percentHeight(0.1f));
		add(racecoinContainer).padTop(10f);
		// row().pad sets the default padding for cells in the new row, so the image and price rows
		// each get 10 on every side.
		row().pad(10f);
		Table imageContainer = new Table(R.skin);
		// The large image is looked up directly in R.atlas by name, unlike the coin icon, which
		// goes through Reg.createImage with a size.
		Image img = new Image(R.atlas.findRegion(largeImage));
		imageContainer.add(img);
		add(imageContainer).prefSize(300f, 200f);
		row().pad(10f);
		add(new Label(priceTag, R.skin));
		pad(10f);
	}
}
