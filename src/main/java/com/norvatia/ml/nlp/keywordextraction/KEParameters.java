/*
 * Holds the keyword-extraction settings, each with a default, and fills them from a JSON object
 * through a fixed map from parameter name to setter. The JSON constructor hands that map to the
 * inherited setCustomAlgorithmParamValues. Each map entry casts its target to KEParameters and
 * calls the matching string setter, so a value that cannot be parsed surfaces as an MLException
 * with BAD_REQUEST.
 */
package com.norvatia.ml.nlp.keywordextraction;

import com.norvatia.ml.wrapper.api.BiConsumer;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class KEParameters extends AlgorithmParameters {

	private static final String TOPN = "topN";
    private static final String MAX_KEY_LENGTH = "maxKeywordLength";
    private static final String CLEAN_TEXT = "cleanText";
    private static final String REMOVE_STOPWORDS = "removeStopwords";

    private int topN = 10;
    private int maxKeywordLength = 3;
    private boolean cleanText = false;
    private boolean removeStopwords = false;

    /**
     * Built once in the static block and wrapped as unmodifiable; its key set is also what
     * getParametersName returns.
     */
    private static final Map<String, BiConsumer<AlgorithmParameters, String>> PARAMS_SETTER_MAP;

    static {
        final Map<String, BiConsumer<AlgorithmParameters, String>> tempReferenceMap = new HashMap<>(4);
        // Because of the cast, these entries work only on a KEParameters instance, and any other
        // AlgorithmParameters raises ClassCastException. The private setters can be reached
        // because the lambdas sit inside this class.
        tempReferenceMap.put(TOPN, (algoParamObj, paramValue) -> ((KEParameters) algoParamObj).setTopN(paramValue));
        tempReferenceMap.put(CLEAN_TEXT, (algoParamObj, paramValue) -> ((KEParameters) algoParamObj).setCleanText(paramValue));
        tempReferenceMap.put(MAX_KEY_LENGTH, (algoParamObj, paramValue) -> ((KEParameters) algoParamObj).setMaxKeyLength(paramValue));
        tempReferenceMap.put(REMOVE_STOPWORDS, (algoParamObj, paramValue) -> ((KEParameters) algoParamObj).setRemoveStopwords(paramValue));
        PARAMS_SETTER_MAP = Collections.unmodifiableMap(tempReferenceMap);
    }
	
	public KEParameters(final JSONObject algorithmParamsJson) throws MLException {
		setCustomAlgorithmParamValues(algorithmParamsJson, PARAMS_SETTER_MAP);
	}
	
	/**
	 * Leaves every field at its declared default: topN 10, maxKeywordLength 3, and both flags
	 * false.
	 */
	public KEParameters() {
		 
	}

    public int getTopN() {
        return this.topN;
    }
    private void setTopN(final String topN) throws MLException{
    	try {
			// Integer.parseInt accepts only plain integer text such as "5" or "-2". Text such as
			// "5.0", empty text or null throws, and that is reported as BAD_REQUEST; a parsed
			// value is stored exactly as parsed.
			this.topN = Integer.parseInt(topN);
		} catch (Exception e) {
			throw new MLException(StatusCode.BAD_REQUEST, "topN param should be an integer", null);
		}
    }

    public int getMaxKeyLength() {
        return this.maxKeywordLength;
    }
    private void setMaxKeyLength(final String maxKeywordLength) throws MLException {
    	try {
			this.maxKeywordLength =  Integer.parseInt(maxKeywordLength);
		} catch (Exception e) {
			throw new MLException(StatusCode.BAD_REQUEST, "maxKeywordLength param should be an integer", null);
		}
    }
    
    public boolean getCleanText() {
		return cleanText;
	}

	public void setCleanText(String cleanText) throws MLException {
		try {
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
			// null included, yields false.
			this.cleanText = Boolean.parseBoolean(cleanText);
		} catch(Exception e) {
			throw new MLException(StatusCode.BAD_REQUEST, "cleanText param should be boolean", null);
		}
	}
	
	public boolean getRemoveStopwords() {
		return removeStopwords;
	}

	public void setRemoveStopwords(String removeStopwords) throws MLException {
		try {
			this.removeStopwords = Boolean.parseBoolean(removeStopwords);
		} catch(Exception e) {
			throw new MLException(StatusCode.BAD_REQUEST, "removeStopwords param should be a boolean", null);
		}
	}

	@Override
	public JSONObject toJSON() {
        return null;
    }
	
	public static Set<String> getParametersName() {
        // The key set is a view of the unmodifiable map, so callers cannot add or remove names
        // through it.
        return PARAMS_SETTER_MAP.keySet();
    }

}
