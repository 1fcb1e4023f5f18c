package com.norvatia.ml.wrapper.api.algorithm;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of each algorithm's parameter class.
 */
public abstract class AlgorithmParameters {

	public abstract JSONObject toJSON();

	/**
	 * Hands each key's value, as a string, to that key's setter. Only the map's keys are accepted.
	 */
	protected void setCustomAlgorithmParamValues(JSONObject algorithmParamsJson,
			Map<String, BiConsumer<AlgorithmParameters, String>> setterMap) throws MLException {
		if (algorithmParamsJson == null) {
			return;
		}
		for (String key : algorithmParamsJson.keySet()) {
			BiConsumer<AlgorithmParameters, String> setter = setterMap.get(key);
			if (setter == null) {
				throw new MLException(StatusCode.BAD_REQUEST, "Invalid algorithm parameter: " + key, null);
			}
			setter.accept(this, algorithmParamsJson.get(key).toString());
		}
	}
}
