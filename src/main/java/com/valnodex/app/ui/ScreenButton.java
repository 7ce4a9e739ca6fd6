/*
 * Renders a tappable menu tile: an atlas icon stacked above a text label, both taken from one TYPE
 * constant. The constructor lays out the tile and attaches a gesture listener that hands every tap
 * to screenButtonTap and every long press to screenButtonLongPress, passing along the game and the
 * constant. Both handlers first log the constant's numeric id to Analytics and then act. A tap
 * switches the game to a freshly built screen chosen by getScreenForButtonType. A long press only
 * does something for MENU_EXIT and MENU_ABOUT.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.RaceData;
import com.valnodex.app.data.Vehicle;
import com.valnodex.app.screens.AboutScreen;
import com.valnodex.app.screens.DebugScreen;
import com.valnodex.app.screens.ExitScreen;
import com.valnodex.app.screens.GarageScreen;
import com.valnodex.app.screens.HighscoresMenuScreen;
import com.valnodex.app.screens.HighscoresStreetCredScreen;
import com.valnodex.app.screens.HighscoresTracktimesScreen;
import com.valnodex.app.screens.InviteScreen;
import com.valnodex.app.screens.MainMenuScreen;
import com.valnodex.app.screens.MoreMenuScreen;
import com.valnodex.app.screens.ProfileScreen;
import com.valnodex.app.screens.RaceAccelerationTypeSelectScreen1;
import com.valnodex.app.screens.RacePreTriggerScreen;
import com.valnodex.app.screens.RaceTypeSelectScreen;
import com.valnodex.app.screens.TbdScreen;
import com.valnodex.app.screens.TrackSelectScreen;
import com.valnodex.app.screens.VehicleSetupDetailsScreen;
import com.valnodex.app.shop.ShopScreen;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;
import com.valnodex.app.util.SimpleScreenLock;

public class ScreenButton extends ImageButton {

	/**
	 * Each constant carries an analytics id, an atlas region name, the label text and a
	 * development flag. The ids run from 0 to 52 in declaration order. Several constants share one
	 * region, such as "track", "more" and "button-accelerate".
	 */
	public enum TYPE {
		// main menu
		MENU_TRACKS(0, "track", S.menuTracks, false),
		MENU_MESSAGES(1, "button-placeholder", S.menuMessages, false),
		MENU_SHOP(2, "racecoin", S.menuShop, false),
		MENU_SETTINGS(3, "cogwheel", S.menuSettings, true),
		MENU_HISTORY(4, "button-placeholder", S.menuHistory, false),
		MENU_COMMUNITY(5, "group", S.menuCommunity, true),
		MENU_RACE(6, "trophy", S.menuRace, false),
		MENU_HIGHSCORES(7, "stats", S.menuHighscores, false),
		MENU_MORE(8, "more", S.menuMore, false),
		MENU_PROFILE(9, "man", S.menuProfile, false),
		MENU_GARAGE(10, "garage", S.menuGarage, false),
		MENU_INVITE(11, "group", S.menuInvite, true),
		MENU_EXIT(12, "exit", S.menuExit, false),
		MENU_ABOUT(13, "button-info", S.menuAbout, false),
		MENU_FEATURES(14, "lightbulb", S.menuFeatures, true),
		
		// vehicle setup
		VEHICLE_CAR(15, "vehicle-car", S.vehicleCar, false),
		VEHICLE_MOTORBIKE(16, "vehicle-motorbike", S.vehicleMotorbike, false),
		VEHICLE_TRUCK(17, "vehicle-truck", S.vehicleTruck, false),
		VEHICLE_BIKE(18, "vehicle-bike", S.vehicleBike, false),
		VEHICLE_SHOES(19, "vehicle-shoe", S.vehicleShoes, false),
		VEHICLE_BOAT(20, "vehicle-boat", S.vehicleBoat, false),
		VEHICLE_MORE(21, "more", S.vehicleMore, false),
		
		// highscores
		HIGHSCORES_STREETCRED(22, "thumbsup", S.menuHighscoresStreetCred, false),
		HIGHSCORES_TRACKTIMES(23, "track", S.menuHighscoresTracktimes, false),
		HIGHSCORES_TOPSPEED(24, "button-topspeed", S.menuHighscoresTopSpeed, true),
		HIGHSCORES_ACCELERATION(25, "button-accelerate", S.menuHighscoresAcceleration, true),
		HIGHSCORES_QUARTERMILE(26, "timer", S.menuHighscoresQuarterMile, true),
		HIGHSCORES_MORE(27, "more", S.menuHighscoresMore, true),
		
		// race
		RACE_ROUTE(28, "track", S.wordTrack, false),
		RACE_TOPSPEED(29, "button-topspeed", S.exprTopspeed, true),
		RACE_ACCELERATION(30, "button-accelerate", S.wordAcceleration, false),
		RACE_DECELERATION(31, "button-brake", S.wordDeceleration, true),
		RACE_DISTANCE(32, "timer", S.exprQuartermile, true),
		
		// race acceleration
		RACE_ACCELERATION_KMH_000_030(33, "button-accelerate", "0-30 [km/h]", true),
		RACE_ACCELERATION_KMH_000_050(34, "button-accelerate", "0-50 [km/h]", true),
		RACE_ACCELERATION_KMH_000_060(35, "button-accelerate", "0-60 [km/h]", true),
		RACE_ACCELERATION_KMH_000_080(36, "button-accelerate", "0-80 [km/h]", true),
		RACE_ACCELERATION_KMH_000_100(37, "button-accelerate", "0-100 [km/h]", false),
		RACE_ACCELERATION_KMH_000_120(38, "button-accelerate", "0-120 [km/h]", true),
		RACE_ACCELERATION_KMH_000_160(39, "button-accelerate", "0-160 [km/h]", true),
		RACE_ACCELERATION_KMH_000_200(40, "button-accelerate", "0-200 [km/h]", true),
		RACE_ACCELERATION_KMH_000_250(41, "button-accelerate", "0-250 [km/h]", true),
		RACE_ACCELERATION_KMH_000_300(42, "button-accelerate", "0-300 [km/h]", true),
		
		RACE_ACCELERATION_MPH_000_030(43, "button-accelerate", "0-30 [mph]", true),
		RACE_ACCELERATION_MPH_000_050(44, "button-accelerate", "0-50 [mph]", true),
		RACE_ACCELERATION_MPH_000_060(45, "button-accelerate", "0-60 [mph]", true),
		RACE_ACCELERATION_MPH_000_080(46, "button-accelerate", "0-80 [mph]", true),
		RACE_ACCELERATION_MPH_000_100(47, "button-accelerate", "0-100 [mph]", true),
		RACE_ACCELERATION_MPH_000_120(48, "button-accelerate", "0-120 [mph]", true),
		RACE_ACCELERATION_MPH_000_160(49, "button-accelerate", "0-160 [mph]", true),
		RACE_ACCELERATION_MPH_000_200(50, "button-accelerate", "0-200 [mph]", true),
		RACE_ACCELERATION_MPH_000_250(51, "button-accelerate", "0-250 [mph]", true),
		RACE_ACCELERATION_MPH_000_300(52, "button-accelerate", "0-300 [mph]", true);
		
		/**
		 * Only used as the analytics tag, through Integer.toString. It equals the ordinal today,
		 * but because it is stored explicitly it stays fixed if constants are reordered.
		 */
		private final int id;
		private final TextureAtlas.AtlasRegion region;
		private final String label;
		/**
		 * The only effect in this class is a different icon tint; a flagged tile still navigates
		 * on tap.
		 */
		private final boolean isInDevelopment;
		
		/**
		 * Reg.findRegion runs once per constant when the enum is first initialized, so the regions
		 * are resolved before any button is built.
		 */
		private TYPE(final int id, final String region, final String label, boolean isInDevelopment) {
			this.id = id;
			this.region = Reg.findRegion(region);
			this.label = label;
			this.isInDevelopment = isInDevelopment;
		}
	}
	
	/**
	 * Builds a two-row table: the icon stack on top, the label below.
	 */
	public ScreenButton(final RaceApp game, final TYPE buttonType) {
		super(R.skin);
		
		Stack stack = new Stack();
		// The icon row height scales with the shorter screen side, so the tile keeps its size
		// across orientations. For example, a 1080x1920 screen gives 1080 / 5.4 = 200.
		add(stack).height(Math.min(game.vp.getScreenWidth(), game.vp.getScreenHeight()) / 5.4f);
		
		Image img = new Image(buttonType.region);
		img.setColor(RaceApp.iconColor);
		// Scaling.none draws the region at its native size instead of stretching it to the
		// 200-high cell.
		img.setScaling(Scaling.none);
		stack.add(img);
		// This runs after the default tint is set, so flagged entries end up with the development
		// color.
		if (buttonType.isInDevelopment) {
			img.setColor(RaceApp.iconColorInDevelopment);
		}
		
		row();
		add(new Label(buttonType.label, R.skin)).padTop(10f);
		
		// ActorGestureListener separates taps from long presses, so one touch is routed to exactly
		// one of the two handlers below.
		addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				screenButtonTap(event, x, y, count, button, game, buttonType);
			}
			@Override
			public boolean longPress(Actor actor, float x, float y) {
				screenButtonLongPress(actor, x, y, game, buttonType);
				// Returning true marks the long press as handled, so the gesture detector does not
				// also report a tap on release. Without it, a long press on MENU_EXIT or
				// MENU_ABOUT would also navigate.
				return true;
			}
		});
	}

	/**
	 * Builds a new screen instance on each call. Many entries map to a TbdScreen, which gets a
	 * title and the screen to return to. Constants without a case reach the default, for example
	 * RACE_ACCELERATION_KMH_000_030 and every mph entry.
	 */
	private ScreenAdapter getScreenForButtonType(final RaceApp game, final TYPE buttonType) {
		// Every branch, including default, assigns s, so the null start value is never returned.
		ScreenAdapter s = null;
		switch (buttonType) {
		case MENU_TRACKS: s = new TbdScreen(game, S.acrTbd, new MainMenuScreen(game)); break;
		case MENU_MESSAGES: s = new TbdScreen(game, S.menuMessages, new MainMenuScreen(game)); break;
		case MENU_SHOP: s = new ShopScreen(game); break;
		case MENU_SETTINGS: s = new TbdScreen(game, S.menuSettings, new MoreMenuScreen(game)); break;
		case MENU_HISTORY: s = new TbdScreen(game, S.acrTbd, new MainMenuScreen(game)); break;
		case MENU_COMMUNITY: s = new TbdScreen(game, S.menuCommunity, new MainMenuScreen(game)); break;
		case MENU_RACE: s = new RaceTypeSelectScreen(game); break;
		case MENU_HIGHSCORES: s = new HighscoresMenuScreen(game); break;
		case MENU_MORE: s = new MoreMenuScreen(game); break;
		case MENU_PROFILE: s = new ProfileScreen(game); break;
		case MENU_GARAGE: s = new GarageScreen(game); break;
		case MENU_INVITE: s = new InviteScreen(game); break;
		case MENU_EXIT: s = new ExitScreen(game, new MoreMenuScreen(game)); break;
		case MENU_ABOUT: s = new AboutScreen(game); break;
		case MENU_FEATURES: s = new TbdScreen(game, S.menuFeatures, new MoreMenuScreen(game)); break;
		
		case VEHICLE_CAR: s = new VehicleSetupDetailsScreen(game, Vehicle.VEHICLE_TYPE.CAR); break;
		case VEHICLE_MOTORBIKE: s = new VehicleSetupDetailsScreen(game, Vehicle.VEHICLE_TYPE.MOTORBIKE); break;
		case VEHICLE_TRUCK: s = new VehicleSetupDetailsScreen(game, Vehicle.VEHICLE_TYPE.TRUCK); break;
		case VEHICLE_BIKE: s = new VehicleSetupDetailsScreen(game, Vehicle.VEHICLE_TYPE.BIKE); break;
		case VEHICLE_SHOES: s = new VehicleSetupDetailsScreen(game, Vehicle.VEHICLE_TYPE.SHOES); break;
		case VEHICLE_BOAT: s = new VehicleSetupDetailsScreen(game, Vehicle.VEHICLE_TYPE.BOAT); break;
		case VEHICLE_MORE: s = new TbdScreen(game, S.acrTbd, new MainMenuScreen(game)); break;
		case HIGHSCORES_STREETCRED: s = new HighscoresStreetCredScreen(game); break;
		case HIGHSCORES_TRACKTIMES: s = new HighscoresTracktimesScreen(game); break;
		case HIGHSCORES_TOPSPEED: s = new TbdScreen(game, S.menuHighscoresTopSpeed, new HighscoresMenuScreen(game)); break;
		case HIGHSCORES_ACCELERATION: s = new TbdScreen(game, S.menuHighscoresAcceleration, new HighscoresMenuScreen(game)); break;
		case HIGHSCORES_QUARTERMILE: s = new TbdScreen(game, S.menuHighscoresQuarterMile, new HighscoresMenuScreen(game)); break;
		case HIGHSCORES_MORE: s = new TbdScreen(game, S.menuHighscoresMore, new HighscoresMenuScreen(game)); break;
		
		case RACE_ROUTE: s = new TrackSelectScreen(game); break;
		case RACE_TOPSPEED: s = new TbdScreen(game, S.acrTbd, new RaceTypeSelectScreen(game)); break;
		case RACE_ACCELERATION: s = new RaceAccelerationTypeSelectScreen1(game); break;
		case RACE_DECELERATION: s = new TbdScreen(game, S.acrTbd, new RaceTypeSelectScreen(game)); break;
		case RACE_DISTANCE: s = new TbdScreen(game, S.acrTbd, new RaceTypeSelectScreen(game)); break;
		
		case RACE_ACCELERATION_KMH_000_050: s = new TbdScreen(game, S.acrTbd, new RaceAccelerationTypeSelectScreen1(game)); break;
		case RACE_ACCELERATION_KMH_000_060: s = new TbdScreen(game, S.acrTbd, new RaceAccelerationTypeSelectScreen1(game)); break;
		case RACE_ACCELERATION_KMH_000_080: s = new TbdScreen(game, S.acrTbd, new RaceAccelerationTypeSelectScreen1(game)); break;
		// The only entry here that starts a race. Its RaceData is keyed "KMH_0_TO_100", with type
		// ACCELERATION and trigger LIGHTS, and the acceleration select screen is passed as the
		// screen to return to.
		case RACE_ACCELERATION_KMH_000_100: s = new RacePreTriggerScreen(game, new RaceData("KMH_0_TO_100", RaceData.TYPE.ACCELERATION, RaceData.TRIGGER.LIGHTS), new RaceAccelerationTypeSelectScreen1(game)); break;
		case RACE_ACCELERATION_KMH_000_120: s = new TbdScreen(game, S.acrTbd, new RaceAccelerationTypeSelectScreen1(game)); break;
		
		// The fallback sends the user back to MainMenuScreen regardless of which submenu the tile
		// was in.
		default: s = new TbdScreen(game, S.acrTbd, new MainMenuScreen(game)); break;
		}
		return s;
	}
	
	/**
	 * The tap coordinates and button index are accepted but not used; only the count and the type
	 * matter.
	 */
	private void screenButtonTap(final InputEvent event, final float x, final float y, final int count, final int button, final RaceApp game, final TYPE buttonType) {
		// Logging happens before the count check, so every reported tap is recorded even if no
		// navigation follows.
		Analytics.log(Analytics.TYPE_SCREEN_BUTTON, Analytics.SUBTYPE_TAP, Integer.toString(buttonType.id));
		if (count >= 1) {
			// A new screen object is built on every tap, so screens carry no state between visits
			// through these tiles.
			game.setScreen(getScreenForButtonType(game, buttonType));
		}
	}

	/**
	 * Logs the long press first, then runs type-specific actions. All other types stop after
	 * logging.
	 */
	private void screenButtonLongPress(final Actor actor, final float x, final float y, final RaceApp game, final TYPE buttonType) {
		Analytics.log(Analytics.TYPE_SCREEN_BUTTON, Analytics.SUBTYPE_LONGPRESS, Integer.toString(buttonType.id));
		
		switch (buttonType) {
		case MENU_EXIT:
			// Long-pressing Exit logs out directly instead of opening ExitScreen, as the tap path
			// would.
			game.logout(false);
			break;
		case MENU_ABOUT:
			// hidden access to the debug screen, guarded by a code prompt
			if (Config.ALLOW_DEBUG_SCREEN) {
				// The DebugScreen is constructed now, before any code is entered, and handed to
				// the lock listener, which receives the dialog's result.
				SimpleScreenLock inputListener = new SimpleScreenLock(game, new DebugScreen(game));
				// The dialog reports back asynchronously through the listener, so this method
				// returns before the user types anything.
				Gdx.input.getTextInput(inputListener, "This screen is locked. Please enter code to continue.", null, "Code");
			}
			break;
		default: break;
		}
	}
}
