/*
 * Checked exception the stream create methods throw when they are called before setup has
 * finished.
 */
package com.lordara.safedb.core.net.stream;

public class SafeStreamException extends Exception {

	public SafeStreamException(String message) {
		super(message);
	}

	public SafeStreamException(String message, Exception e) {
		super(message, e);
	}

	public SafeStreamException(Exception e) {
		super(e);
	}
}
