/* Stand-in for the maker's com.lordara.cryptox.IllegalBlockSizeException (not available); a javax.crypto.IllegalBlockSizeException, so that callers of either kind compile. */
package com.lordara.cryptox;

public class IllegalBlockSizeException extends javax.crypto.IllegalBlockSizeException {

	public IllegalBlockSizeException(String message) {
		super(message);
	}
}
