package com.norvatia.ml.wrapper.api.query;

import com.norvatia.ml.wrapper.api.ModelKey;

/**
 * What a query asks for: the stored model to read.
 */
public class QueryParameters {

	private final ModelKey modelKey;

	public QueryParameters(ModelKey modelKey) {
		this.modelKey = modelKey;
	}

	public ModelKey getModelKey() {
		return modelKey;
	}
}
