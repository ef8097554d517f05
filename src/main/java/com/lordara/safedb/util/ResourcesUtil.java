/*
 * Finds settings by classpath name or by file path and returns them as Properties, readers,
 * streams or File objects. Every classpath lookup goes through getResourceURL. The Properties
 * loaders close the stream they read, while the reader and stream getters leave closing to the
 * caller.
 */
package com.lordara.safedb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Properties;

/**
 * Loads the settings files: a resource by name from the classpath, or a file by its path.
 */
public class ResourcesUtil {

	public static URL getResourceURL(String resource) throws IOException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// A null context loader skips straight to this class's own loader.
		URL url = loader == null ? null : loader.getResource(resource);
		if (url == null) {
			url = ResourcesUtil.class.getClassLoader().getResource(resource);
		}
		if (url == null) {
			throw new IOException("Could not find resource " + resource);
		}
		return url;
	}

	public static Properties getResourceAsProperties(String resource) throws IOException {
		return load(getResourceURL(resource).openStream());
	}

	public static Properties getResourceAsPropertiesFromFile(String path) throws IOException {
		return load(getResourceAsFileStream(path));
	}

	public static Reader getResourceAsReader(String resource) throws IOException {
		return new InputStreamReader(getResourceURL(resource).openStream(), "UTF-8");
	}

	public static InputStream getResourceAsFileStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	public static File getResourceAsFile(String resource) throws IOException {
		try {
			// File(URI) accepts only file: URIs, so a resource inside a jar raises
			// IllegalArgumentException here, not IOException.
			return new File(getResourceURL(resource).toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
	}

	private static Properties load(InputStream in) throws IOException {
		Properties props = new Properties();
		try {
			// The finally closes the stream even when parsing fails.
			props.load(in);
		} finally {
			in.close();
		}
		return props;
	}
}
