/*
 * Tests language detection: JLPExecutor over a list of texts, the text cleaning done before
 * detection, and the choice of a CJK model. Each result echoes its text as queryValue and maps
 * language codes to probabilities. A text with no letters gets und at probability 0. A single
 * short word can come out as one language at probability 1.
 */
package com.norvatia.ml.algo.jlanguagedetection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.api.data.SimpleQueryData;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JLPExecutorTest {

	private static JLPExecutor executor;

	@BeforeAll
	static void loadModels() throws MLException {
		executor = new JLPExecutor();
	}

	private static String topLanguage(JSONObject probabilities) {
		// Returns the code with the highest probability, comparing values rather than codes.
		return Collections.max(probabilities.keySet(), (a, b) -> Double.compare(probabilities.getDouble(a), probabilities.getDouble(b)));
	}

	@Test
	void detectsLanguages() throws MLException {
		String[] texts = { "The weather is lovely and the children are playing outside.", "Je voudrais une tasse de café, s'il vous plaît.",
				"Ich möchte heute Abend ins Kino gehen.", "東京の駅で友達に会いました。", "我们明天去公园。", "我們明天去公園。", "Merci", "12345 !!!" };
		// The simplified and traditional forms of one sentence must get different codes, zh-CN and
		// zh-TW.
		String[] expected = { "en", "fr", "de", "ja", "zh-CN", "zh-TW", "fr", "und" };
		JSONArray result = executor.execute(new SimpleQueryData(new JSONObject().put("queryList", new JSONArray(texts).toString())),
				new JLPParameters(new JSONObject()), null).toJSON();
		for (int i = 0; i < texts.length; i++) {
			assertEquals(texts[i], result.getJSONObject(i).getString("queryValue"));
			assertEquals(expected[i], topLanguage(result.getJSONObject(i).getJSONObject("predictionProbabilities")), texts[i]);
		}
		// The one-word text yields a single entry at probability 1.
		assertEquals("{\"fr\":1}", result.getJSONObject(6).getJSONObject("predictionProbabilities").toString());
		assertEquals(0.0, result.getJSONObject(7).getJSONObject("predictionProbabilities").getDouble("und"));
		// A list holding only a blank text fails as BAD_REQUEST instead of returning und.
		MLException empty = assertThrows(MLException.class, () -> executor.execute(
				new SimpleQueryData(new JSONObject().put("queryList", "[\"  \"]")), new JLPParameters(new JSONObject()), null));
		assertEquals(StatusCode.BAD_REQUEST, empty.getStatusCode());
	}

	@Test
	void preprocessCleansEmailsAndUrls() throws MLException {
		// With the flag set, the text is lowercased and the email, link, number and colon are
		// removed. With it unset, case is kept, curly quotes and the dash are replaced by plain
		// ones and tags are stripped.
		assertEquals("bitte schicken sie mir den bericht",
				JLanguageDetection.cleanTextForLanguageDetection("Bitte schicken Sie mir den Bericht: max@example.com https://example.com/x 42", true));
		assertEquals("\"Hi\" - there", JLanguageDetection.cleanTextForLanguageDetection("“Hi” – <b>there</b>", false));
		// After the web and email addresses are removed, the remaining words must still be
		// detected as German.
		assertEquals("de", topLanguage(JLanguageDetection.predictLanguage("Vielen Dank www.example.com anna@example.com", 3, true)));
		// a text that is only an email address has no content left
		assertEquals("{\"und\":0}", JLanguageDetection.predictLanguage("anna@example.com", 3, true).toString());
	}

	@Test
	void cjkModelChoice() {
		// Whether the CJK model is chosen: two CJK characters before a Latin word select it, one
		// does not, Latin text alone does not, and Hangul with digits and punctuation does.
		assertTrue(JLangConstants.CJK_REGEX.matcher("東京").find());
		assertTrue(JLanguageDetection.evaluateCJKModelSelection("東京 tower"));
		assertFalse(JLanguageDetection.evaluateCJKModelSelection("東 tower"));
		assertFalse(JLanguageDetection.evaluateCJKModelSelection("Tokyo tower 123"));
		assertTrue(JLanguageDetection.evaluateCJKModelSelection("서울 123 !"));
	}
}
