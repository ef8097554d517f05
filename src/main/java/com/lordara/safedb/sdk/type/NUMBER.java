/*
 * Contract for types that turn a string into a Number value, with either step able to throw.
 */
package com.lordara.safedb.sdk.type;

public interface NUMBER {
	
	public void convert(String value) throws Exception;
	
	public Number getValue() throws Exception;
	
}
