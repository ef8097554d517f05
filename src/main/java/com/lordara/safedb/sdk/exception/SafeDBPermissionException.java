/*
 * Exception for SafeDB permission failures; constructors pass a message, a cause or both, taking
 * the message from the cause when only a cause is given.
 */
package com.lordara.safedb.sdk.exception;

public class SafeDBPermissionException extends SafeDBSDKException {

	
	public SafeDBPermissionException(Exception ex) {
		super(ex.getMessage(), ex);
	}

	public SafeDBPermissionException(String key) {
		super(key);
	}

	public SafeDBPermissionException(String message, Exception ex) {
		super(message, ex);
	}	
}
