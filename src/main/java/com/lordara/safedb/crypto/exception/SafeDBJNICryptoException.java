/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package com.lordara.safedb.crypto.exception;

public class SafeDBJNICryptoException extends Exception {
	
	public SafeDBJNICryptoException(String message, Exception e) {
		super(message, e);
	}	
	
	public SafeDBJNICryptoException(String message) {
		super(message);
	}			
}
