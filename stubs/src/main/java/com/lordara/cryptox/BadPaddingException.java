/* Stand-in for the maker's com.lordara.cryptox.BadPaddingException (not available); a javax.crypto.BadPaddingException, so that callers of either kind compile. */
package com.lordara.cryptox;

public class BadPaddingException extends javax.crypto.BadPaddingException {

	public BadPaddingException(String message) {
		super(message);
	}
}
