/*
 * Turns a server error code into display text: three known codes map to strings from S, and any
 * other code is returned unchanged.
 */
package com.valnodex.app.util;

public class ApiError {

	public static String prettyError(String errorCode) {
		// A null errorCode throws NullPointerException here.
		if (errorCode.equals("USERNAME_IS_EMPTY")) {
			return S.errUsernameIsEmpty;
		}else if (errorCode.equals("USERNAME_ALREADY_IN_USE")) {
			return S.errUsernameAlreadyInUse;
		}else if (errorCode.equals("BLACKLISTED_TOO_MANY_REQUESTS")) {
			return S.errBlacklisted + S.NEWLINE+S.NEWLINE + S.errContactUs;
		}
		
		
		
		return errorCode;
	}
}
