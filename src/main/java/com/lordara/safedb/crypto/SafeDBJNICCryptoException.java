/*
 * Crypto exception subtype that carries a message and, optionally, the exception that caused it.
 */
package com.lordara.safedb.crypto;

public class SafeDBJNICCryptoException extends SafeDBCryptoException {
    public SafeDBJNICCryptoException(String msg, Exception excep) {
		super(msg, excep);
    }
    
    public SafeDBJNICCryptoException(String msg) {
    	super(msg);
    }
	
}
