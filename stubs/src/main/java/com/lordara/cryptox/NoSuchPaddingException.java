/* Stand-in for the maker's com.lordara.cryptox.NoSuchPaddingException (not available); a javax.crypto.NoSuchPaddingException, so that callers of either kind compile. */
package com.lordara.cryptox;

public class NoSuchPaddingException extends javax.crypto.NoSuchPaddingException {

	public NoSuchPaddingException(String message) {
		super(message);
	}
}
