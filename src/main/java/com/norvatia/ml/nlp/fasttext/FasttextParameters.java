/*
 * Holds the fastText settings for training and querying. The constructor passes the JSON to the
 * base class, which hands each key's value as a string to its setter in PARAMS_SETTER_MAP. Keys
 * missing from the JSON keep the field defaults, and keys not in the map are refused there.
 */
package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Defaults: trainingModule CLASSIFICATION, minCount 1, dimension 100, epoch 5, modelType TEXT,
 * cleanData false, topK 1. Enum values are read by their names; a wrong one throws
 * IllegalArgumentException, a non-integer NumberFormatException.
 */
public class FasttextParameters extends AlgorithmParameters {

	/**
	 * Selects the fastText command through FTModules, for example CLASSIFICATION runs
	 * "supervised".
	 */
	private FasttextConstants.FTModules trainingModule = FasttextConstants.FTModules.CLASSIFICATION;
	private int minCount = 1;
	private int dimension = 100;
	private int epoch = 5;
	/**
	 * Decides which JSON keys, in FTModelType's order, are joined into a query's text.
	 */
	private FasttextConstants.FTModelType modelType = FasttextConstants.FTModelType.TEXT;
	private boolean cleanData = false;
	/**
	 * How many results QueryResult keeps for each query.
	 */
	private int topK = 1;

	/**
	 * Its keys are the only parameter names accepted. Each lambda casts to FasttextParameters, so
	 * the map may only be applied to instances of this class.
	 */
	public static final Map<String, BiConsumer<AlgorithmParameters, String>> PARAMS_SETTER_MAP;
	static {
		Map<String, BiConsumer<AlgorithmParameters, String>> tempReferenceMap = new HashMap<>(7);
		// valueOf matches the enum name exactly. "CLASSIFICATION" works, but "classification" or
		// the command "supervised" throws.
		tempReferenceMap.put("trainingModule", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).trainingModule = FasttextConstants.FTModules.valueOf(paramValue));
		tempReferenceMap.put("minCount", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).minCount = Integer.parseInt(paramValue));
		tempReferenceMap.put("dimension", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).dimension = Integer.parseInt(paramValue));
		tempReferenceMap.put("epoch", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).epoch = Integer.parseInt(paramValue));
		tempReferenceMap.put("modelType", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).modelType = FasttextConstants.FTModelType.valueOf(paramValue));
		// parseBoolean never fails: only "true", in any case, sets true, and anything else sets
		// false.
		tempReferenceMap.put("cleanData", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).cleanData = Boolean.parseBoolean(paramValue));
		// A JSON number reaches the setter as its string, so 3 arrives as "3".
		tempReferenceMap.put("topK", (algoParamObj, paramValue) -> ((FasttextParameters) algoParamObj).topK = Integer.parseInt(paramValue));
		PARAMS_SETTER_MAP = Collections.unmodifiableMap(tempReferenceMap);
	}

	/**
	 * The field initialisers run before this body, so setters only overwrite the keys given, and a
	 * null JSON keeps every default.
	 */
	public FasttextParameters(JSONObject algorithmParamsJson) throws MLException {
		setCustomAlgorithmParamValues(algorithmParamsJson, PARAMS_SETTER_MAP);
	}

	public static Set<String> getParametersName() {
		return PARAMS_SETTER_MAP.keySet();
	}

	public FasttextConstants.FTModules getTrainingModule() {
		return trainingModule;
	}

	public int getMinCount() {
		return minCount;
	}

	public int getDimension() {
		return dimension;
	}

	public int getEpoch() {
		return epoch;
	}

	public FasttextConstants.FTModelType getModelType() {
		return modelType;
	}

	public boolean doCleanData() {
		return cleanData;
	}

	public int getTopK() {
		return topK;
	}

	@Override
	public JSONObject toJSON() {
		// Enums are written by name and every key matches a setter. The output can therefore be
		// fed back into the constructor to rebuild the same values.
		return new JSONObject().put("trainingModule", trainingModule.name()).put("minCount", minCount)
				.put("dimension", dimension).put("epoch", epoch).put("modelType", modelType.name())
				.put("cleanData", cleanData).put("topK", topK);
	}
}
