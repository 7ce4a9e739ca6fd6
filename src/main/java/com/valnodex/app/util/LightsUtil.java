/*
 * Models a start-light sequence. Each PHASE switches each LIGHT on or off through isOn, and
 * LIGHT.getColor turns that into either the light's full-alpha colour or its faint variant.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.graphics.Color;

public class LightsUtil {

  public static enum PHASE { OFF, READY, STEADY, PRE_GO, GO }
  
  public static Color redOn = new Color(0.666f, 0.000f, 0.000f, 1.0f);
  /**
   * Each off colour keeps the RGB of its on colour and drops alpha to 0.1, so an unlit lamp still
   * shows faintly.
   */
  public static Color redOff = new Color(0.666f, 0.000f, 0.000f, 0.1f);
  
  public static Color yellowOn = new Color(1.0f, 0.8f, 0.0f, 1.0f);
  public static Color yellowOff = new Color(1.0f, 0.8f, 0.0f, 0.1f);
  
  public static Color greenOn = new Color(0.2f, 0.5f, 0.0f, 1.0f);
  public static Color greenOff = new Color(0.2f, 0.5f, 0.0f, 0.1f);
  
  public static enum LIGHT {
    RED(redOn, redOff),
    YELLOW(yellowOn, yellowOff),
    GREEN(greenOn, greenOff);
    
    public final Color on;
    public final Color off;
    
    private LIGHT(Color on, Color off) {
      this.on = on;
      this.off = off;
    }
    
    public Color getColor(PHASE phase) {
      return isOn(this, phase) ? this.on : this.off;
    }
    
  }
  
  /**
   * Truth table: OFF lights nothing, READY lights red only, STEADY and PRE_GO both light red and
   * yellow, and GO lights green only. For example, isOn(YELLOW, PRE_GO) is true. The final return
   * false also covers a null phase.
   */
  public static boolean isOn(LIGHT light, PHASE phase) {
    if (phase == PHASE.OFF) return false;
    if (phase == PHASE.READY) {
      switch (light) {
        case RED:
          return true;
        case YELLOW:
        case GREEN:
          return false;
      }
    }
    if (phase == PHASE.STEADY) {
      switch (light) {
        case RED:
          return true;
        case YELLOW:
          return true;
        case GREEN:
          return false;
      }
    }
    if (phase == PHASE.PRE_GO) {
      switch (light) {
        case RED:
          return true;
        case YELLOW:
          return true;
        case GREEN:
          return false;
      }
    }
    if (phase == PHASE.GO) {
      switch (light) {
        case RED:
          return false;
        case YELLOW:
          return false;
        case GREEN:
          return true;
      }
    }
    return false;
  }
  
}
