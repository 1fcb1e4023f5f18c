package com.norvatia.ml.algo.jlanguagedetection;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Algorithm parameters for language detection. No custom parameters are defined.
 */
public class JLPParameters extends AlgorithmParameters {
	
	/**
	 * The map is empty, so no custom parameter name is accepted or set, and getParametersName
	 * returns an empty set.
	 */
	public static final Map<String, BiConsumer<AlgorithmParameters, String>> PARAMS_SETTER_MAP = Collections.unmodifiableMap(Collections.emptyMap());

    /** Initialization
     * @param algorithmParamsJson - JSON object containing AlgorithmParamters
     * @throws MLException - raised during reading algorithm parameters
     */
    public JLPParameters(JSONObject algorithmParamsJson) throws MLException {
        setCustomAlgorithmParamValues(algorithmParamsJson, PARAMS_SETTER_MAP);
    }

    public static Set<String> getParametersName() {
        return PARAMS_SETTER_MAP.keySet();
    }

    @Override
    public JSONObject toJSON() {
        // This is always empty because there are no custom parameters to serialize.
        return new JSONObject();
    }
}
