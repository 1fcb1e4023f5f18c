package com.norvatia.ml.wrapper.api.train;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.data.Data;

/**
 * What a training or an update works on: its data and the model it writes.
 */
public class TrainerParameters {

	private final Data data;
	private final ModelKey modelKey;

	public TrainerParameters(Data data, ModelKey modelKey) {
		this.data = data;
		this.modelKey = modelKey;
	}

	public Data getData() {
		return data;
	}

	public ModelKey getModelKey() {
		return modelKey;
	}
}
