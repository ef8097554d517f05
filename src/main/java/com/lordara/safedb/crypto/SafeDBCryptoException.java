package com.lordara.safedb.crypto;

import com.lordara.safedb.common.SafeDBException;

/**
 * Base type for crypto failures; both constructors only delegate to SafeDBException.
 */
public class SafeDBCryptoException extends SafeDBException{
	
	/**
	 *	Exception for SafeDB crypto
	 *
	 * @param message 
	 */
	public SafeDBCryptoException(String message) {
		super(message);
	}
	
	/**
	 * 
	 * @param message 
	 * @param ex previous exception
	 */
	public SafeDBCryptoException(String message, Exception ex) {
		super(message, ex);
	}
}
