package com.norvatia.ml.wrapper.conf;

import com.zoho.conf.Configuration;

import java.io.File;

/**
 * Paths of the resources and of each model's local folder. The model folders lie under the
 * setting ml.model.dir, by default ml-models in the temporary folder.
 */
public class MLFiles {

	public static String getResourceDirPath() {
		return ConfManager.getResourceDirPath();
	}

	public static String getModelFolderPath(String modelId) {
		String modelDir = Configuration.getString("ml.model.dir", System.getProperty("java.io.tmpdir") + File.separator + "ml-models");
		return modelDir + File.separator + modelId;
	}

	public static String getModelZipPath(String modelId) {
		return getModelFolderPath(modelId) + File.separator + "model.zip";
	}

	public static String getModelPropertyPath(String modelId) {
		return getModelFolderPath(modelId) + File.separator + "model.properties";
	}

	public static String getSimpleEMAModelPath(String modelId) {
		return getModelFolderPath(modelId) + File.separator + "model" + File.separator + "simpleema.model";
	}
}
