/*
 * Trains two fastText models once into a shared temporary folder and tests prediction with them.
 * The first is a two-label classifier from examples/fasttext, and the second is a word-embedding
 * model. classify turns the given queries into a queryList and runs the classifier cached under
 * the name support. The tests cover top-k labels, cleaning, invalidating the cache during a batch,
 * the shape a query must have, and nearest words read from the .vec file.
 */
package com.norvatia.ml.nlp.fasttext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.exception.MLException;

import java.io.File;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FasttextTest {

	@TempDir
	static Path dir;

	private static String classifier;
	private static String words;

	@BeforeAll
	static void train() throws MLException {
		classifier = dir.resolve("support").toString();
		// With 200 epochs and dimension 20, the small training file must reach 100 percent
		// accuracy on the test file, and the response echoes the label count.
		JSONObject response = Fasttext.train(new JSONObject().put("trainFile", "examples/fasttext/train.txt")
				.put("testFile", "examples/fasttext/test.txt").put("modelFile", classifier).put("noOfLabels", 2),
				new FasttextParameters(new JSONObject().put("epoch", "200").put("dimension", "20")), "support");
		assertEquals(100.0, response.getDouble("Accuracy"));
		assertEquals(2, response.getLong("noOfLabels"));
		words = dir.resolve("words").toString();
		// In WORD_EMBEDDING mode, the modelFile path is the prefix of the output files.
		Fasttext.train(new JSONObject().put("trainFile", "examples/fasttext/words.txt").put("modelFile", words),
				new FasttextParameters(new JSONObject().put("trainingModule", "WORD_EMBEDDING").put("dimension", "10").put("epoch", "50")), "words");
	}

	private static JSONArray classify(JSONObject params, Object... queries) throws MLException {
		// Each query object is stored as its JSON text inside the list.
		SimpleTextData data = new SimpleTextData(new JSONObject().put("queryList", new JSONArray(queries).toString()));
		return Fasttext.runClassifier(data, new FasttextParameters(params), classifier, "support").toJSON();
	}

	@Test
	void classifies() throws MLException {
		// topK 2 returns two labels per text, best first.
		JSONArray result = classify(new JSONObject().put("topK", "2"), new JSONObject().put("text", "My card was charged twice"),
				new JSONObject().put("text", "The app crashes on start"));
		assertEquals("billing", result.getJSONArray(0).getJSONObject(0).getString("label"));
		assertEquals("technical", result.getJSONArray(1).getJSONObject(0).getString("label"));
		assertEquals(2, result.getJSONArray(1).length());
		// With cleanData set, tags, punctuation, digits and the link are stripped before
		// prediction. The default topK gives one label.
		JSONArray cleaned = classify(new JSONObject().put("cleanData", "true"),
				new JSONObject().put("text", "Refund <b>my</b> payment!!! 42 http://example.com now"));
		assertEquals(1, cleaned.getJSONArray(0).length());
		assertEquals("billing", cleaned.getJSONArray(0).getJSONObject(0).getString("label"));
	}

	@Test
	void modelIsNotUnloadedWhilePredicting() throws MLException {
		// doCleanData runs while the batch predicts, and here it drops the cached model partway
		// through the batch.
		FasttextParameters retrainedMeanwhile = new FasttextParameters(new JSONObject()) {
			@Override
			public boolean doCleanData() {
				// a retrain drops the model from the cache while this batch still predicts with it
				Fasttext.invalidateCache("support");
				return super.doCleanData();
			}
		};
		SimpleTextData data = new SimpleTextData(new JSONObject().put("queryValue", new JSONObject().put("text", "My card was charged twice").toString()));
		JSONArray result = Fasttext.runClassifier(data, retrainedMeanwhile, classifier, "support").toJSON();
		// The first assertion shows the batch keeps the model it started with; the second shows
		// the model loads again after being dropped.
		assertEquals("billing", result.getJSONArray(0).getJSONObject(0).getString("label"));
		assertEquals("billing", classify(new JSONObject(), new JSONObject().put("text", "My card was charged twice")).getJSONArray(0).getJSONObject(0).getString("label"));
	}

	@Test
	void queryMustBeObjectWithTheKeys() {
		// A query that is not an object, an object without text, and a modelType of EMAIL given
		// only text must all fail.
		assertThrows(MLException.class, () -> classify(new JSONObject(), "not an object"));
		assertThrows(MLException.class, () -> classify(new JSONObject(), new JSONObject().put("body", "refund")));
		assertThrows(MLException.class, () -> classify(new JSONObject().put("modelType", "EMAIL"), new JSONObject().put("text", "refund")));
	}

	@Test
	void wordEmbeddingsKeepOnlyTheVecFile() throws MLException {
		// Embedding training keeps the .vec file and removes the .bin.
		assertTrue(new File(words + ".vec").exists());
		assertFalse(new File(words + ".bin").exists());
		SimpleTextData data = new SimpleTextData(new JSONObject().put("queryList", "[\"King\", \"unknownword\"]"));
		JSONArray result = Fasttext.runWordEmbeddings(data, new FasttextParameters(new JSONObject().put("dimension", "10").put("topK", "3")),
				words + ".vec").toJSON();
		JSONArray king = result.getJSONArray(0);
		assertEquals(3, king.length());
		// Neighbours come sorted by descending similarity and exclude the query word in lowercase;
		// an unknown word has no neighbours.
		assertTrue(king.getJSONObject(0).getDouble("similarity") >= king.getJSONObject(2).getDouble("similarity"));
		assertFalse(king.toString().contains("\"king\""));
		assertEquals(0, result.getJSONArray(1).length());
	}

	@Test
	void cleansContent() throws MLException {
		// Tags, punctuation, digits, the link and "the" are removed, and é is folded to e.
		assertEquals("Refund cafe payment now", FasttextUtil.cleanContent("Refund the café <b>payment</b>!!! 42 http://example.com now"));
	}
}
