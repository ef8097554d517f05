package com.lordara.safedb.crypto.exception;

/**
 * Thrown by the members of the crypto managers that a class does not offer.
 */
public class NotImplementedException extends RuntimeException {

	public NotImplementedException() {
		super("Not implemented");
	}

}
