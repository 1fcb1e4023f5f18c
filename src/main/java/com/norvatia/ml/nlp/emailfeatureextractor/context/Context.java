package com.norvatia.ml.nlp.emailfeatureextractor.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the preprocessor gathers from an email: the names of the features it computes, then for
 * each line a record of their values and a map of the line's text.
 */
public class Context {

	private final List<String> featureNames = new ArrayList<>();
	private final ArrayList<ArrayList<Object>> recordList = new ArrayList<>();
	private final ArrayList<HashMap<String, Object>> graphicFeatures = new ArrayList<>();

	public List<String> getFeatureNames() {
		return featureNames;
	}

	public ArrayList<ArrayList<Object>> getRecordList() {
		return recordList;
	}

	public ArrayList<HashMap<String, Object>> getGraphicFeatures() {
		return graphicFeatures;
	}
}
