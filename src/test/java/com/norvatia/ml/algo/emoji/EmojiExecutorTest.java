/*
 * Tests EmojiExecutor with its default model and its SENTIMENTTRIO model, and the input checks of
 * EmojiData. run wraps the query data in EmojiData and any parameters in SentimentTrioParameters,
 * then executes with a model type. It returns one JSON object per text. The default model gives
 * five emojis with probabilities, one attention weight per token and a numeric emotion.
 * SENTIMENTTRIO gives an emotion label and three probabilities. Bad input must fail as
 * BAD_REQUEST, and query files are read only inside the ml.query.dir folder.
 */
package com.norvatia.ml.algo.emoji;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvatia.ml.algo.sentimenttrio.SentimentTrioParameters;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmojiExecutorTest {

	private static final String TEXTS = "[\"I love this, it is wonderful\", \"This is terrible, I hate it\", \"The meeting is at noon.\"]";

	private static EmojiExecutor executor;

	@BeforeAll
	static void loadModels() throws MLException {
		// One executor is shared by all tests, so it is built once.
		executor = new EmojiExecutor();
	}

	private static JSONArray run(String modelType, JSONObject params, JSONObject data) throws MLException {
		// Null params passes null parameters, which is how the default-model tests run.
		SentimentTrioParameters parameters = params == null ? null : new SentimentTrioParameters(params);
		return executor.execute(new EmojiData(data), parameters, modelType).toJSON();
	}

	@Test
	void sentimentGivesEmojisPerText() throws MLException {
		JSONArray result = run(null, null, new JSONObject().put("queryList", "[\"I love this, it is wonderful\", \"I am so angry and sad\"]"));
		assertEquals(2, result.length());
		JSONObject happy = result.getJSONObject(0);
		assertEquals("I love this, it is wonderful", happy.getString("text"));
		assertEquals(5, happy.getJSONArray("emoji").length());
		assertEquals(5, happy.getJSONArray("probabilities").length());
		// seven tokens, the comma among them, and no padding
		assertEquals(7, happy.getJSONArray("attention").length());
		// A happy text and an angry, sad text must get different emotion classes.
		assertNotEquals(happy.getInt("emotion"), result.getJSONObject(1).getInt("emotion"));
		// A queryValue with model type NONE must give exactly the output of a queryList with no
		// type, so NONE also selects the default model.
		assertEquals(happy.toString(), run("NONE", null, new JSONObject().put("queryValue", "I love this, it is wonderful")).getJSONObject(0).toString());
	}

	@Test
	void sentimentTrioEntailment() throws MLException {
		// An empty parameter object leaves the mode at its default; the test name calls that mode
		// entailment.
		JSONArray result = run(EmojiModels.SENTIMENTTRIO, new JSONObject(), new JSONObject().put("queryList", TEXTS));
		assertEmotions(result);
		assertEquals("I love this, it is wonderful", result.getJSONObject(0).getString("text"));
	}

	@Test
	void sentimentTrioClassification() throws MLException {
		// Classification mode must give the same labels, and an unknown mode is rejected as soon
		// as the parameters are built.
		assertEmotions(run(EmojiModels.SENTIMENTTRIO, new JSONObject().put("mode", "Classification"), new JSONObject().put("queryList", TEXTS)));
		assertThrows(IllegalArgumentException.class, () -> new SentimentTrioParameters(new JSONObject().put("mode", "other")));
	}

	private static void assertEmotions(JSONArray result) {
		// Results follow the order of TEXTS: praise, complaint, plain fact.
		assertEquals("Positive", result.getJSONObject(0).getString("emotion"));
		assertEquals("Negative", result.getJSONObject(1).getString("emotion"));
		assertEquals("Neutral", result.getJSONObject(2).getString("emotion"));
		JSONObject prediction = result.getJSONObject(0).getJSONObject("prediction");
		// The three probabilities must sum to 1 within 1e-5, which allows for floating rounding.
		assertEquals(1.0, prediction.getDouble("positive") + prediction.getDouble("neutral") + prediction.getDouble("negative"), 1e-5);
	}

	@Test
	void badRequests(@TempDir Path dir) throws Exception {
		// Each test that reads query files sets the folder itself, because the property stays set
		// for the JVM.
		System.setProperty("ml.query.dir", dir.toString());
		// A value of only whitespace counts as missing and gets this exact message.
		MLException empty = assertThrows(MLException.class, () -> new EmojiData(new JSONObject().put("queryValue", " ")));
		assertEquals(StatusCode.BAD_REQUEST, empty.getStatusCode());
		assertEquals("Input data missing", empty.getMessage());
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class, () -> new EmojiData(new JSONObject())).getStatusCode());
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
				() -> new EmojiData(new JSONObject().put("queryFile", dir.resolve("missing.txt").toString()))).getStatusCode());
		// A file of 101 lines must be rejected as too long.
		Path tooLong = Files.write(dir.resolve("long.txt"), Collections.nCopies(101, "hello"));
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
				() -> new EmojiData(new JSONObject().put("queryFile", tooLong.toString()))).getStatusCode());
		// An unknown model type is a bad request, not an internal error.
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
				() -> run("OTHER", null, new JSONObject().put("queryValue", "hello"))).getStatusCode());
		// a file outside the query folder is not read
		Path outside = Files.write(dir.resolveSibling(dir.getFileName() + "-outside.txt"), Collections.singletonList("secret"));
		// Both a relative path that climbs out with ".." and an absolute path must be refused. The
		// finally deletes the outside file, which JUnit's temporary folder cleanup would not
		// remove.
		try {
			assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
					() -> new EmojiData(new JSONObject().put("queryFile", "../" + outside.getFileName()))).getStatusCode());
			assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
					() -> new EmojiData(new JSONObject().put("queryFile", outside.toString()))).getStatusCode());
		} finally {
			Files.delete(outside);
		}
	}

	@Test
	void queryFileSkipsBlankLines(@TempDir Path dir) throws Exception {
		System.setProperty("ml.query.dir", dir.toString());
		// The blank middle line is skipped, and a bare file name resolves inside the query folder.
		Files.write(dir.resolve("texts.txt"), java.util.Arrays.asList("I love this", "", "I hate this"));
		assertEquals(2, new EmojiData(new JSONObject().put("queryFile", "texts.txt")).getList().size());
	}

	@Test
	void hyphenatedWordIsMasked() throws MLException {
		// a hyphenated word is masked like padding, so only "love" is attended to
		assertEquals(1, run(null, null, new JSONObject().put("queryValue", "well-known love")).getJSONObject(0).getJSONArray("attention").length());
	}
}
