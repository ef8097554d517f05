/* Stand-in for the maker's logger configuration (not available): hands on to log4j 1.2. */
package com.lordara.inibase.logger;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class PropertyConfigurator {

	public static void configure(URL url) throws IOException {
		if (url == null) {
			throw new IOException("no logger configuration");
		}
		org.apache.log4j.PropertyConfigurator.configure(url);
	}

	public static void configure(Properties properties) throws IOException {
		org.apache.log4j.PropertyConfigurator.configure(properties);
	}
}
