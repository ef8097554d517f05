/*
 * Exception for SafeDB session failures; the cause-only constructor passes the cause's message,
 * possibly null, together with the cause itself.
 */
package com.lordara.safedb.sdk.exception;

/**
 * SafeDB 세션 관련 오류
 */
public class SafeDBSessionException extends SafeDBSDKException {

	public SafeDBSessionException(Exception ex) {
		super(ex.getMessage(), ex);
	}

	public SafeDBSessionException(String message) {
		super(message);
	}

	public SafeDBSessionException(String message, Exception ex) {
		super(message, ex);
	}	
}
