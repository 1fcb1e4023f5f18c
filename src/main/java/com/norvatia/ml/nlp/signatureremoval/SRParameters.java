package com.norvatia.ml.nlp.signatureremoval;

import com.norvatia.ml.algo.jlanguagedetection.JLPParameters;
import com.norvatia.ml.wrapper.exception.MLException;

import org.json.JSONObject;

/**
 * Algorithm parameters for signature removal. As for language detection, none are defined.
 */
public class SRParameters extends JLPParameters {

	public SRParameters(JSONObject algorithmParamsJson) throws MLException {
		super(algorithmParamsJson);
	}
}
