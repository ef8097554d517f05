/*
 * Formats the current time, or a time some years ahead, as text, and parses date strings into Date
 * objects or epoch milliseconds so that two strings in one pattern can be compared. getTime and
 * both between checks go through getDate, which builds a new SimpleDateFormat on each call. The
 * shared FULL_DATE_FORMAT is used only inside a lock on itself, because a SimpleDateFormat keeps
 * mutable state while formatting.
 */
package com.lordara.safedb.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DateUtil {
	public static final String DATE_FORMAT_YYYY_MM_DD = "yyyy.M.dd";
	public static final String DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * This single instance is shared by all callers, so every use must synchronize on it.
	 */
	public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT);
	
	public static void main(String[] args) {
		System.out.println("dfdfddfdf : " + getCurrentAsString("yyyy.M.dd"));
	}
	
	private DateUtil() {
		
	}
	
	public static String getCurrentAsString(final String format) {
		final java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(format);
		return sdf.format(new java.util.Date());
	}

	public static String getCurrentAsString() {
		synchronized (FULL_DATE_FORMAT) {
			return FULL_DATE_FORMAT.format(new java.util.Date());
		}
	}
	
	/**
	 * A negative year moves back in time, and Calendar.add keeps the date valid, so a leap day
	 * plus one year lands on the 28th.
	 */
	public static String currentDateYearsLater(final String format, int year) {
		String pattern = format;
		// A null or empty format falls back to a pattern that places literal unit text after each
		// field.
		if (StringUtils.isEmpty(pattern)) {
			pattern = "yyyy년MM월dd일 HH시mm분ss초";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, year);
		Date over1YearDate = calendar.getTime();
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(pattern);
		return formatter.format(over1YearDate);
	}
	
	public synchronized static long getTime(final String oldFormat, final String dateString) {
		return getDate(oldFormat, dateString).getTime();
	}
	
	public static String formatDatetimeString(final String yyyyMMddHHmmss) {
		// Input shorter than 12 characters gives an empty string; exactly 12 characters ends with
		// ":" and an empty seconds field.
		if (yyyyMMddHHmmss == null || yyyyMMddHHmmss.length() < 12) {
			return "";
		}

		return new StringBuffer().append(yyyyMMddHHmmss.substring(0, 4))
				.append("-")
				.append(yyyyMMddHHmmss.substring(4, 6))
				.append("-")
				.append(yyyyMMddHHmmss.substring(6, 8))
				.append(" ")
				.append(yyyyMMddHHmmss.substring(8, 10))
				.append(":")
				.append(yyyyMMddHHmmss.substring(10, 12))
				.append(":")
				.append(yyyyMMddHHmmss.substring(12)).toString();
	}

	/**
	 * Returns true when date2 is at most amount milliseconds after date1. The difference is
	 * negative when date2 comes first, so that case is always true.
	 */
	public static boolean between(final String format, final String date1,
			final String date2, final long amount) {
		return (getTime(format, date2) - getTime(format, date1)) <= amount;
	}
	
	/**
	 * Returns true when date2 is the same instant as date1 or later.
	 */
	public static boolean between(final String format, final String date1, final String date2) {
		return getTime(format, date2) >= getTime(format, date1);
	}

	/**
	 * On a ParseException the stack trace is printed and null is returned.
	 */
	public synchronized static Date getDate(final String format, final String date) {
		SimpleDateFormat sf = new SimpleDateFormat(format);
		Date d = null;
		try {
			d = sf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
}
