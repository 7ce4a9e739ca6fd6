/*
 * Shows the vehicle-type menu through the base menu screen's hooks, which supply the six type
 * buttons, the garage as previous screen, and the title.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.ScreenButton;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.S;

import java.util.ArrayList;

public class VehicleSetupTypeScreen extends AbstractMenuScreen {

    public VehicleSetupTypeScreen(RaceApp game) {
        super(game);
    }

    @Override
    public void show() {
        // Logs the screen view before super.show builds the menu.
        Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_VEHICLE_SETUP_TYPE_SCREEN, null);
        super.show();
    }

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected ArrayList<ImageButton> getMenuButtons() {
        // A new list of new buttons is built on each call and handed to the base class in this
        // order.
        ArrayList<ImageButton> menus = new ArrayList<ImageButton>();

        menus.add(new ScreenButton(game, ScreenButton.TYPE.VEHICLE_CAR));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.VEHICLE_MOTORBIKE));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.VEHICLE_TRUCK));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.VEHICLE_BIKE));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.VEHICLE_SHOES));
        menus.add(new ScreenButton(game, ScreenButton.TYPE.VEHICLE_BOAT));

        return menus;
    }

    @Override
    protected ScreenAdapter getPrevScreen() {
        // Going back leads to a new garage screen.
        return new GarageScreen(game);
    }

    @Override
    protected String getTitle() {
        return S.titleSelectVehicleType;
    }
}
