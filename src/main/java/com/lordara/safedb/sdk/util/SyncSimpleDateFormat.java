/*
 * Serializes date parsing and formatting on one shared instance by synchronizing the two methods
 * that DateFormat's parse(String) and format(Date) delegate to, so threads take turns.
 */
package com.lordara.safedb.sdk.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that one instance may share between threads.
 */
public class SyncSimpleDateFormat extends SimpleDateFormat {

	public SyncSimpleDateFormat(String pattern) {
		super(pattern);
	}

	public synchronized Date parse(String source, ParsePosition pos) {
		return super.parse(source, pos);
	}

	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}
}
