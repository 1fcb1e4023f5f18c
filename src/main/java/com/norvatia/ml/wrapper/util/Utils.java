package com.norvatia.ml.wrapper.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Utils {

	/**
	 * Each element as a string; a JSON object or array becomes its JSON text.
	 */
	public static List<String> getListData(JSONArray array) {
		List<String> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.get(i).toString());
		}
		return list;
	}

	/**
	 * A value that is not a number throws NumberFormatException.
	 */
	public static List<Double> asDoubleList(List<?> list) {
		List<Double> doubles = new ArrayList<>();
		for (Object value : list) {
			doubles.add(Double.parseDouble(value.toString().trim()));
		}
		return doubles;
	}
}
