/* Stand-in for the maker's logger (not available): hands on to log4j 1.2. */
package com.lordara.inibase.logger;

public class Logger {

	private final org.apache.log4j.Logger logger;

	private Logger(org.apache.log4j.Logger logger) {
		this.logger = logger;
	}

	public static Logger getLogger(Class clazz) {
		return new Logger(org.apache.log4j.Logger.getLogger(clazz));
	}

	public void info(Object message) {
		logger.info(message);
	}

	public void debug(Object message) {
		logger.debug(message);
	}

	public void error(Object message) {
		logger.error(message);
	}
}
