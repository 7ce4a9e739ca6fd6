/*
 * Reports a failed HTTP response. It always logs the status code and message as an error. When
 * both a game and a next screen are known, it also shows an info dialog that is handed that
 * screen.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;

public class DefaultHttpErrorRunnable implements Runnable {

  final int responseStatusCode;
  final String responseString;
  final RaceApp game;
  final ScreenAdapter nextScreen;
  
  public DefaultHttpErrorRunnable(int responseStatusCode, String responseString, RaceApp game, ScreenAdapter nextScreen) {
    this.responseStatusCode = responseStatusCode;
    this.responseString = responseString;
    this.game = game;
    this.nextScreen = nextScreen;
  }
  
  public DefaultHttpErrorRunnable(int responseStatusCode, String responseString) {
    this(responseStatusCode, responseString, null, null);
  }
  
  public DefaultHttpErrorRunnable(int responseStatusCode, String responseString, RaceApp game) {
    // The game must be non-null, since prevScreen is read from it here; the dialog then gets the
    // game's previous screen as its next screen.
    this(responseStatusCode, responseString, game, game.prevScreen);
  }
  
  @Override
  public void run() {
    String dialogMessage = responseString;
    if (game != null && nextScreen != null) {
      // With logging off, the raw response text is replaced by a generic message, both in the
      // dialog and in the log line below.
      if (Config.LOG_LEVEL == Application.LOG_NONE) dialogMessage = S.dialogMessageAnErrorOccured;
      game.showInfoDialog(S.httpErrorWithCode(responseStatusCode), dialogMessage, nextScreen);
    }
    Gdx.app.error(this.getClass().getSimpleName(), S.httpErrorWithCode(responseStatusCode) + S.NEWLINE + dialogMessage);
  }

}
