package com.lordara.safedb.crypto.exception;

/**
 * A crypto failure; the older client catches it as the top-level SafeDBCryptoException.
 */
public class SafeDBCryptoException extends com.lordara.safedb.crypto.SafeDBCryptoException {

	public SafeDBCryptoException(Exception e) {
		super(e.toString(), e);
	}

	public SafeDBCryptoException(String string) {
		super(string);
	}

	public SafeDBCryptoException(String string, Exception e) {
		super(string, e);
	}
}
