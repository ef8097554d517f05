/*
 * Checked exception for failures while zeroizing key material, carrying a message, a cause, or
 * both.
 */
package com.lordara.safedb.crypto.exception;

public class SafeDBZeroizeException extends Exception {

	public SafeDBZeroizeException(Exception e) {
		super(e);
	}

	public SafeDBZeroizeException(String s) {
		super(s);
	}

	public SafeDBZeroizeException(String s, Exception e) {
		super(s, e);
	}

}
