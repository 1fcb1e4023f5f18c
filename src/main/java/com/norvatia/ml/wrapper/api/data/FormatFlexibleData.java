package com.norvatia.ml.wrapper.api.data;

import com.norvatia.ml.wrapper.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A series of values, numbers or numeric strings alike, in the order given.
 */
public class FormatFlexibleData extends Data {

	private final List<String> list;

	public FormatFlexibleData(JSONArray series) {
		list = Utils.getListData(series);
	}

	@Override
	public JSONObject toJSON() {
		return new JSONObject().put("data", new JSONArray(list));
	}

	public List<String> getList() {
		return list;
	}
}
