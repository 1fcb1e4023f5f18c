package com.norvatia.ml.nlp.signatureremoval;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one object with the cleaned content of each email, keyed cleanedContent1, cleanedContent2
 * and so on.
 */
public class QueryResult extends com.norvatia.ml.algo.jlanguagedetection.QueryResult {

	public void setCleanedContent(JSONObject cleanedContent) {
		setResponse(new JSONArray().put(cleanedContent));
	}
}
