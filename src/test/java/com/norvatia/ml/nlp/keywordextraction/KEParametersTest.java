/*
 * Tests how KEParameters reads keyword-extraction settings given as strings. Given values are
 * parsed, and unset ones take defaults: maxKeyLength 3 and removeStopwords false. A value that is
 * not an integer, a decimal such as 2.5 included, fails with BAD_REQUEST instead of
 * NumberFormatException.
 */
package com.norvatia.ml.nlp.keywordextraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class KEParametersTest {

	@Test
	void readsGivenValuesAndDefaults() throws MLException {
		KEParameters parameters = new KEParameters(new JSONObject().put("topN", "5").put("cleanText", "true"));
		assertEquals(5, parameters.getTopN());
		assertEquals(3, parameters.getMaxKeyLength());
		assertTrue(parameters.getCleanText());
		assertFalse(parameters.getRemoveStopwords());
	}

	@Test
	void nonIntegerIsBadRequest() {
		MLException topN = assertThrows(MLException.class, () -> new KEParameters(new JSONObject().put("topN", "x")));
		assertEquals(StatusCode.BAD_REQUEST, topN.getStatusCode());
		// The input key maxKeywordLength is the setting that getMaxKeyLength returns.
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
				() -> new KEParameters(new JSONObject().put("maxKeywordLength", "2.5"))).getStatusCode());
	}
}
