package com.lordara.safedb.crypto.exception;

public class SafeDBCryptoException extends Exception {

	public SafeDBCryptoException(Exception e) {
		super(e);
	}

	public SafeDBCryptoException(String string) {
		super(string);
	}

	public SafeDBCryptoException(String string, Exception e) {
		super(string, e);
	}
}
