package com.norvatia.ml.algo.jlanguagedetection;

import com.norvatia.ml.wrapper.api.query.QueryResponse;

import org.json.JSONArray;

/**
 * Query response contains the probability values of languages determined based
 * on the given text.
 */
public class QueryResult implements QueryResponse {

	/**
	 * JSONArray of probability values of languages determined based on the given
	 * text
	 */
	private JSONArray response;

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norvatia.ml.wrapper.api.query.QueryResponse#toJSON()
	 */
	@Override
	public JSONArray toJSON() {
		// This is null until setResponse is called. The stored array itself is returned.
		return response;
	}

	/**
	 * Updates response of this QueryResponse
	 *
	 * @param response - represents the probability values
	 */
	public void setResponse(JSONArray response) {
		// The reference is stored, so later changes to the array show up in toJSON.
		this.response = response;
	}

}
