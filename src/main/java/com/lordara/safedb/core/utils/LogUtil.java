package com.lordara.safedb.core.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns exceptions into text for the logs.
 */
public class LogUtil {

	/**
	 * The exception and its whole stack trace, as printStackTrace writes them.
	 */
	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * One log line: the exception and where it was thrown.
	 */
	public static String printLog(Throwable e) {
		StackTraceElement[] trace = e.getStackTrace();
		return trace.length > 0 ? e + " at " + trace[0] : e.toString();
	}
}
