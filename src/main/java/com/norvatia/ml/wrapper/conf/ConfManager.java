package com.norvatia.ml.wrapper.conf;

import com.zoho.conf.Configuration;

/**
 * Settings of the library.
 */
public class ConfManager {

	/**
	 * The folder the algorithms load their resources from: the setting ml.resource.dir, by default
	 * resources/ in the working folder.
	 */
	public static String getResourceDirPath() {
		return Configuration.getString("ml.resource.dir", "resources");
	}

	/**
	 * The only folder a query file is read from: the setting ml.query.dir, by default the working
	 * folder.
	 */
	public static String getQueryDirPath() {
		return Configuration.getString("ml.query.dir", ".");
	}
}
