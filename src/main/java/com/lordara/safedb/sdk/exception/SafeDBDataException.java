/*
 * Exception for SafeDB encryption and decryption failures; the cause-only constructor reuses the
 * cause's message and keeps the cause attached.
 */
package com.lordara.safedb.sdk.exception;

/**
 * SafeDB 암복호화 관련 오류
 */
public class SafeDBDataException extends SafeDBSDKException {


	public SafeDBDataException(Exception ex) {
		super(ex.getMessage(), ex);
	}

	public SafeDBDataException(String message) {
		super(message);
	}

	public SafeDBDataException(String message, Exception ex) {
		super(message, ex);
	}
	
}
