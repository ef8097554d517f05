/*
 * Checked exception carrying a message, an optional wrapped cause and an integer error code that
 * defaults to 0.
 */
package com.lordara.safedb.common;

public class SafeDBException extends Exception {

	/**
	 * Held separately from Throwable's own cause; getCause returns this field, which is null
	 * unless the two-argument constructor set it.
	 */
	private Exception cause = null;

	private int errcode = 0;

	public SafeDBException() {
	}

	public SafeDBException(String message) {
		super(message);
	}

	public SafeDBException(String message, Exception cause) {
		super(message);
		this.cause = cause;
	}

	public SafeDBException(int errcode, String message) {
		super(message);
		this.errcode = errcode;
	}

	public SafeDBException(String errcode, String message) {
		super(message);
		// The string code must parse as a decimal int, or NumberFormatException is thrown.
		this.errcode = new Integer(errcode).intValue();
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	@Override
	public String getMessage() {
		if (cause != null) {
			// With message "fail" and cause message "io", this yields "fail", a newline, then "
			// caused by [ io ]".
			return super.getMessage() + "\n     caused by [ " + cause.getMessage() + " ]";
		} else {
			return super.getMessage();
		}
	}

	public int getErrorCode() {
		return errcode;
	}
}
