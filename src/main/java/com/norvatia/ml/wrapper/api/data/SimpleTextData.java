package com.norvatia.ml.wrapper.api.data;

import com.norvatia.ml.wrapper.exception.MLException;

import java.util.List;

import org.json.JSONObject;

/**
 * Texts to query a model with, read as SimpleQueryData reads them.
 */
public class SimpleTextData extends SimpleQueryData {

	public SimpleTextData(JSONObject dataJson) throws MLException {
		super(dataJson);
	}

	public List<String> getQueryList() {
		return getList();
	}
}
