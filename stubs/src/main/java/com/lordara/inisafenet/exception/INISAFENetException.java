/* Stand-in for the maker's INISAFENet exception (not available): checked, and not an IOException. */
package com.lordara.inisafenet.exception;

public class INISAFENetException extends Exception {

	public INISAFENetException(String message) {
		super(message);
	}

	public INISAFENetException(String message, Throwable cause) {
		super(message, cause);
	}
}
