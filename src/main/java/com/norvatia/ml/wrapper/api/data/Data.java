package com.norvatia.ml.wrapper.api.data;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.exception.MLException;

import org.json.JSONObject;

/**
 * Input handed to an algorithm: queries to run or a series to train on.
 */
public abstract class Data {

	public abstract JSONObject toJSON() throws MLException;

	/**
	 * Keeps the data beside the model it trained; data that trains nothing keeps nothing.
	 */
	public void persistInModelFolder(ModelKey modelKey) throws MLException {
	}

	/**
	 * Joins the data of the model this one is built on; data that trains nothing joins nothing.
	 */
	public void appendParentData(ModelKey parentModelkey) throws MLException {
	}
}
