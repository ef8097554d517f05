/*
 * An SDK exception type built on SafeDBException, with each constructor passing its arguments to
 * the matching superclass constructor.
 */
package com.lordara.safedb.sdk.exception;

import com.lordara.safedb.common.SafeDBException;

public class SafeDBSDKException extends SafeDBException {

	public SafeDBSDKException(Exception ex) {
		// Copies the wrapped exception's message as its own, so a null ex throws
		// NullPointerException here.
		super(ex.getMessage(), ex);
	}

	public SafeDBSDKException(String message) {
		super(message);
	}

	public SafeDBSDKException(String message, Exception ex) {
		super(message, ex);
	}

	public SafeDBSDKException() {
		super();
	}

}
