/*
 * Holds the SentimentTrio settings: a float thresh that defaults to 0.05 and a mode that defaults
 * to nli_entailment. The constructor passes the JSON parameters and PARAMS_SETTER_MAP to the base
 * class, and the map sends each named value to the matching setter as a string. toJSON writes both
 * settings back out under the same names.
 */
package com.norvatia.ml.algo.sentimenttrio;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SentimentTrioParameters extends AlgorithmParameters {

	private float thresh=0.05f;
	private String mode = Mode.NLI_ENTAILMENT.getModeName();
	
	public SentimentTrioParameters(JSONObject algorithmParamsJson) throws MLException {
		setCustomAlgorithmParamValues(algorithmParamsJson, PARAMS_SETTER_MAP);
	}
	
	public static Set<String> getParametersName() {
		return PARAMS_SETTER_MAP.keySet();
	}

	public static final Map<String, BiConsumer<AlgorithmParameters, String>> PARAMS_SETTER_MAP;
	static {
		Map<String, BiConsumer<AlgorithmParameters, String>> tempReferenceMap = new HashMap<>(2);
		// Float.parseFloat throws NumberFormatException on a value that is not a number.
		tempReferenceMap.put("thresh", (algoParamObj, paramValue) -> ((SentimentTrioParameters) algoParamObj).setThresh(Float.parseFloat(paramValue)));
		tempReferenceMap.put("mode", (algoParamObj, paramValue) -> ((SentimentTrioParameters) algoParamObj).setMode(paramValue));
		// The map is read-only, so the set of accepted names returned by getParametersName is
		// fixed.
		PARAMS_SETTER_MAP = Collections.unmodifiableMap(tempReferenceMap);
	}

	public float getThresh() {
		return thresh;
	}

	public void setThresh(float thresh) {
		this.thresh = thresh;
	}
	
	public String getMode() {
		return mode;
	}

	/**
	 * The name is matched without regard to case and stored in its lowercase form; for example
	 * "CLASSIFICATION" is stored as "classification". Any other name throws
	 * IllegalArgumentException and leaves the mode unchanged.
	 */
	public void setMode(String modeName) {
		if (Mode.NLI_ENTAILMENT.getModeName().equalsIgnoreCase(modeName)) {
			this.mode = Mode.NLI_ENTAILMENT.getModeName();
		} else if (Mode.CLASSIFICATION.getModeName().equalsIgnoreCase(modeName)) {
			this.mode = Mode.CLASSIFICATION.getModeName();
		} else {
			throw new IllegalArgumentException("Invalid mode: " + modeName);
		}
	}
	
	@Override
	public JSONObject toJSON() {
		JSONObject algoParams = new JSONObject();
		algoParams.put("thresh", thresh);
		algoParams.put("mode", mode);
		return algoParams;
	}
	
	/**
	 * The two accepted modes and the string names that setMode, getMode and toJSON use.
	 */
	public enum Mode {
		NLI_ENTAILMENT("nli_entailment"),
		CLASSIFICATION("classification");
		
		private final String modeName;
		
		private Mode(String modeName) { 
			this.modeName = modeName; 
		}
		
		public String getModeName() {
	        return modeName; 
	     }
	}
}
