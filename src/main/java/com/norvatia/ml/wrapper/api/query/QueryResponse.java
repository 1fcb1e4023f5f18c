package com.norvatia.ml.wrapper.api.query;

import org.json.JSONArray;

/**
 * The result of a query or an execution, one entry a query.
 */
public interface QueryResponse {

	JSONArray toJSON();
}
