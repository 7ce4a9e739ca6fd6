/*
 * Names the images in the shared atlas R.atlas and turns a base name plus a SIZE into an
 * AtlasRegion, a tinted scene2d Image or the backing Texture. Every lookup builds the atlas key as
 * size letter, dash, base name. The atlas must therefore hold one region for each size variant
 * requested, and R.init must have run first, because R.atlas is read on every lookup.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.RaceApp;

public class Reg {

  /**
   * Base region names without the size prefix. The button- entries are regions separate from their
   * plain counterparts, such as button-trophy and trophy.
   */
  public static final String back = "back";
  /**
   * For example, createImage(buttonPlay, SIZE.l) builds the key "l-button-play" and shows that
   * region tinted with the icon colour.
   */
  public static final String buttonAccelerate = "button-accelerate";
  public static final String buttonArrow = "button-arrow";
  public static final String buttonBrake = "button-brake";
  public static final String buttonBullseye = "button-bullseye";
  public static final String buttonCheck = "button-check";
  public static final String buttonCheckered = "button-checkered";
  public static final String buttonCircle = "button-circle";
  public static final String buttonCircleFilled = "button-circle-filled";
  public static final String buttonCircleFilled2 = "button-circle-filled-2";
  public static final String buttonCircleFilled3 = "button-circle-filled-3";
  public static final String buttonExit = "button-exit";
  public static final String buttonGarage = "button-garage";
  public static final String buttonGroup = "button-group";
  public static final String buttonHappyman = "button-happyman";
  public static final String buttonIndicator = "button-indicator";
  public static final String buttonInfo = "button-info";
  public static final String buttonLightbulb = "button-lightbulb";
  public static final String buttonMan = "button-man";
  public static final String buttonMenu = "button-menu";
  public static final String buttonMinus = "button-minus";
  public static final String buttonPacman = "button-pacman";
  public static final String buttonPlaceholder = "button-placeholder";
  public static final String buttonPlay = "button-play";
  public static final String buttonPlus = "button-plus";
  public static final String buttonQuestion = "button-question";
  public static final String buttonRecord = "button-record";
  public static final String buttonReverse = "button-reverse";
  public static final String buttonSatellite = "button-satellite";
  public static final String buttonShopCashregister = "button-shop-cashregister";
  public static final String buttonShopPiggybank = "button-shop-piggybank";
  public static final String buttonShopSuitcase = "button-shop-suitcase";
  public static final String buttonShopVault = "button-shop-vault";
  public static final String buttonShopWallet = "button-shop-wallet";
  public static final String buttonSmileyHappy = "button-smiley-happy";
  public static final String buttonSmileySad = "button-smiley-sad";
  public static final String buttonStop = "button-stop";
  public static final String buttonTarget = "button-target";
  public static final String buttonThrobber = "button-throbber";
  public static final String buttonThumbsup = "button-thumbsup";
  public static final String buttonTopspeed = "button-topspeed";
  public static final String buttonTrophy = "button-trophy";
  public static final String buttonVehicleBike = "button-vehicle-bike";
  public static final String buttonVehicleBoat = "button-vehicle-boat";
  public static final String buttonVehicleCar = "button-vehicle-car";
  public static final String buttonVehicleMotorbike = "button-vehicle-motorbike";
  public static final String buttonVehicleShoe = "button-vehicle-shoe";
  public static final String buttonVehicleTruck = "button-vehicle-truck";
  public static final String buttonWarning = "button-warning";
  public static final String buttonWhitedot = "button-whitedot";
  public static final String buttonX = "button-x";
  public static final String cogwheel = "cogwheel";
  public static final String exit = "exit";
  public static final String garage = "garage";
  public static final String group = "group";
  public static final String happyman = "happyman";
  public static final String lightbulb = "lightbulb";
  public static final String magnifier = "magnifier";
  public static final String man = "man";
  public static final String menu = "menu";
  public static final String more = "more";
  public static final String racecoin = "racecoin";
  public static final String radioOff = "radio-off";
  public static final String radioOn = "radio-on";
  public static final String satellite = "satellite";
  public static final String shopCashregister = "shop-cashregister";
  public static final String shopPiggybank = "shop-piggybank";
  public static final String shopSuitcase = "shop-suitcase";
  public static final String shopVault = "shop-vault";
  public static final String shopWallet = "shop-wallet";
  public static final String splash = "splash";
  public static final String stats = "stats";
  public static final String thumbsup = "thumbsup";
  public static final String timer = "timer";
  public static final String topspeed = "topspeed";
  public static final String track = "track";
  public static final String trophy = "trophy";
  public static final String vehicleBike = "vehicle-bike";
  public static final String vehicleBoat = "vehicle-boat";
  public static final String vehicleCar = "vehicle-car";
  public static final String vehicleMotorbike = "vehicle-motorbike";
  public static final String vehicleShoe = "vehicle-shoe";
  public static final String vehicleTruck = "vehicle-truck";
  
  /**
   * Only the constant names matter here: name() supplies the prefix letter, so renaming a constant
   * changes every key it builds. The letters are the same as those used by R.FONTSIZE.
   */
  public enum SIZE {
    m,
    s,
    n,
    l,
    g
  }
  
  public static TextureAtlas.AtlasRegion findRegion(String region) {
    // Overloads without a size default to n, so findRegion("trophy") looks up "n-trophy".
    return findRegion(region, SIZE.n);
  }
  
  public static TextureAtlas.AtlasRegion findRegion(String region, SIZE size) {
    // TextureAtlas.findRegion returns null for an unknown key, and that null is passed on to the
    // caller unchanged.
    return R.atlas.findRegion(size.name() + "-" + region);
  }
  
  public static Image createImage(String region) {
    return createImage(region, SIZE.n);
  }
  
  public static Image createImage(String region, SIZE size) {
    // Tints with the shared RaceApp.iconColor and keeps the Image's default scaling.
    return createImage(findRegion(region, size), RaceApp.iconColor, null);
  }
  
  public static Image createImage(String region, SIZE size, Color color) {
    // A null color here leaves the Image untinted, since the next overload skips setColor for
    // null.
    return createImage(findRegion(region, size), color, null);
  }
  
  /**
   * Each call makes a new Image over the same region. Only a non-null color or scaling is applied,
   * so null keeps scene2d's defaults.
   */
  public static Image createImage(TextureAtlas.AtlasRegion atlasRegion, Color color, Scaling scaling) {
    final Image img = new Image(atlasRegion);
    if (color != null) {
      img.setColor(color);
    }
    if (scaling != null) {
      img.setScaling(scaling);
    }
    return img;
  }
  
  public static Texture getTexture(String region) {
    // Defaults to size n, so getTexture(track) reads the page holding "n-track".
    return getTexture(region, SIZE.n);
  }

  public static Texture getTexture(String region, SIZE size) {
    // Returns the whole atlas page texture that contains the region, not a texture cut to the
    // region. The region must exist, because a null from findRegion is dereferenced here.
    return findRegion(region, size).getTexture();
  }
  
}
