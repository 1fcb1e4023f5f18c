package com.norvatia.ml.wrapper.api;

import com.norvatia.ml.wrapper.exception.MLException;

/**
 * Keeps each user's models between runs, and copies them to and from the local model folder.
 */
public interface Storage {

	void fetchModel(String modelId, String zuid) throws MLException;

	void fetchProperty(String modelId, String zuid) throws MLException;

	void persistModel(String modelId, String zuid) throws MLException;
}
