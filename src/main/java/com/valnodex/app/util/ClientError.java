/*
 * Lists client-side connection failures, each carrying a three-digit code string that
 * DefaultFailedRunnable logs.
 */
package com.valnodex.app.util;

public enum ClientError {
	UNKOWN_EXCEPTION("000"),
	CONNECT_EXCEPTION("100"),
	UNKNOWN_HOST_EXCEPTION("101"),
	SOCKET_TIMEOUT_EXCEPTION("102");
	
	private final String errorCode;
	
	ClientError(String errorCode) {
		this.errorCode = errorCode;
	}
	public String getErrorCode() {
		return errorCode;
	}
	
}
