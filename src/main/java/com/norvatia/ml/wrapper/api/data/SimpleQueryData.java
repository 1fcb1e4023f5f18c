package com.norvatia.ml.wrapper.api.data;

import com.norvatia.ml.algo.emoji.EmojiData;
import com.norvatia.ml.wrapper.exception.MLException;

import org.json.JSONObject;

/**
 * Queries read as EmojiData reads them: {"queryValue": text}, {"queryList": "[...]"} or
 * {"queryFile": path}.
 */
public class SimpleQueryData extends EmojiData {

	public SimpleQueryData(JSONObject dataJson) throws MLException {
		super(dataJson);
	}
}
