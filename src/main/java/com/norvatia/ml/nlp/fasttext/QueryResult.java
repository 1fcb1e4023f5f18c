package com.norvatia.ml.nlp.fasttext;

import com.norvatia.ml.wrapper.api.query.QueryResponse;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry a query: its first topK results, as labels with their probabilities or as words with
 * their similarities.
 */
public class QueryResult implements QueryResponse {

	private final JSONArray response = new JSONArray();

	public void addResult(Map<String, Double> results, int topK, boolean isLabel) {
		JSONArray entries = new JSONArray();
		results.entrySet().stream().limit(topK).forEach(entry -> entries.put(new JSONObject()
				.put(isLabel ? "label" : "word", entry.getKey())
				.put(isLabel ? "probability" : "similarity", entry.getValue())));
		response.put(entries);
	}

	@Override
	public JSONArray toJSON() {
		return response;
	}
}
