package com.zoho.conf;

/**
 * Stand-in for the host's configuration service, which is not to be had here: each setting is
 * read from the Java system property of the same name (java -Dkey=value), else the default.
 */
public class Configuration {

	public static String getString(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static Integer getInteger(String key, Integer defaultValue) {
		return Integer.getInteger(key, defaultValue);
	}
}
