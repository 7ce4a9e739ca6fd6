/*
 * Reports a failed server call. run picks a ClientError from the throwable's type, builds a
 * message from S strings, can show it as a dialog that leads to a given screen, and then logs the
 * code with the throwable through libGDX. The one-argument constructor leaves game and screen
 * null, so that case only logs.
 */
package com.valnodex.app.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.valnodex.app.RaceApp;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class DefaultFailedRunnable implements Runnable {

	final RaceApp game;
	final Throwable t;
	final ScreenAdapter screenPostFail;

	public DefaultFailedRunnable(final Throwable t, final RaceApp game,
			final ScreenAdapter screenPostFail) {
		this.game = game;
		this.t = t;
		this.screenPostFail = screenPostFail;
	}

	public DefaultFailedRunnable(final Throwable t) {
		this(t, null, null);
	}

	public DefaultFailedRunnable(final Throwable t, final RaceApp game) {
		// game must not be null, since game.prevScreen is read while the arguments are built,
		// before the delegated constructor runs.
		this(t, game, game.prevScreen);
	}

	@Override
	public void run() {
		ClientError clientError = ClientError.UNKOWN_EXCEPTION;
		final StringBuilder errorMsg = new StringBuilder(
				S.exprCouldNotConnectToServer);
		if (t instanceof ConnectException) {
			clientError = ClientError.CONNECT_EXCEPTION;
		} else if (t instanceof UnknownHostException) {
			clientError = ClientError.UNKNOWN_HOST_EXCEPTION;
			// Only an unknown host adds the hint about the internet connection; the other cases
			// keep the base message.
			errorMsg.append(S.NEWLINES(2)).append(
					S.exprIsYourInternetTurnedOn);
		} else if (t instanceof SocketTimeoutException) {
			clientError = ClientError.SOCKET_TIMEOUT_EXCEPTION;
		} else {
			clientError = ClientError.UNKOWN_EXCEPTION;
		}
		errorMsg.append(S.NEWLINES(2)).append(S.exprPleaseContactUs);
		// the dialog is shown only when there is a screen to return to
		if (game != null && screenPostFail != null) {
			game.showInfoDialog(S.errorWithCode(clientError),
					errorMsg, screenPostFail);
		}
		Gdx.app.error(this.getClass().getSimpleName(),
				clientError.getErrorCode(), t);
	}
}
