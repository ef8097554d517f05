/*
 * Converts microseconds to milliseconds and bytes to kilobytes (1024), rounding to the nearest int
 * with halves going up, so 1500 microseconds gives 2.
 */
package com.lordara.safedb.core.utils;

public class UnitUtil {
	public static int microsToMills(int value) {
		return (int) Math.round((double) value / 1000);
	}
	
	public static int microsToMills(long value) {
		return (int) Math.round((double) value / 1000);
	}
	
	public static int bytesToKB(int value) {
		return (int) Math.round((double) value / 1024);
	}
	
	public static int bytesToKB(long value) {
		return (int) Math.round((double) value / 1024);
	}
}
