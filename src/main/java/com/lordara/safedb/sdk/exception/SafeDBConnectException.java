/*
 * Exception for SafeDB connection failures; the cause-only constructor passes the cause's own
 * message, which may be null, along with the cause.
 */
package com.lordara.safedb.sdk.exception;

/**
 * SafeDB 연결 관련 오류
 */
public class SafeDBConnectException extends SafeDBSDKException {
	
	public SafeDBConnectException(Exception ex) {
		super(ex.getMessage(), ex);
	}

	public SafeDBConnectException(String message) {
		super(message);
	}

	public SafeDBConnectException(String message, Exception ex) {
		super(message, ex);
	}
	
}
