package com.norvatia.ml.wrapper.api;

/**
 * Identifies a stored model: the user (zuid) who owns it and its model id.
 */
public class ModelKey {

	private final String zuid;
	private final String modelId;

	public ModelKey(String zuid, String modelId) {
		this.zuid = zuid;
		this.modelId = modelId;
	}

	public String getZUID() {
		return zuid;
	}

	public String getModelId() {
		return modelId;
	}
}
