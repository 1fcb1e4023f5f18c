/*
 * Wraps JFastText to train models through fastText's command-line modules, score them on a
 * labelled test file, and serve predictions from a bounded cache of loaded native models keyed by
 * model id. Word-embedding queries take a different path: they read the .vec text file and rank
 * other words by vector similarity. Training invalidates the cached model for its id, so the next
 * runClassifier loads the new .bin from disk. The interned model-id string is the lock shared by
 * runClassifier and the cache's removal listener. Every loaded JFastText must end in unloadModel,
 * either directly or through cache eviction.
 */
package com.norvatia.ml.nlp.fasttext;

import com.github.jfasttext.JFastText;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListeners;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.norvatia.ml.nlp.util.NLPUtils;
import com.norvatia.ml.nlp.word2vec.Word2Vec;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.MathUtils;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Fasttext {

	private static final Logger LOGGER = Logger.getLogger(Fasttext.class.getName());
	/**
	 * Holds at most fasttext.cache.size loaded models (default 5). Once that is exceeded, Guava
	 * evicts an entry and the listener below unloads it.
	 */
	private static Cache<String, JFastText> cache;

	static {
		cache = CacheBuilder.newBuilder()
				.maximumSize(Configuration.getInteger("fasttext.cache.size", 5))
				// Unloading runs on its own thread and takes the model id's lock, so it waits for a
				// runClassifier that still predicts with the model.
				.removalListener(RemovalListeners.asynchronous(notification -> {
					final JFastText jFastText = (JFastText) notification.getValue();
					if (null != jFastText) {
						// This is the same interned object runClassifier synchronizes on, so a
						// model is never unloaded in the middle of a batch.
						synchronized (((String) notification.getKey()).intern()) {
							try {
								jFastText.unloadModel();
								LOGGER.info("Unloaded evicted model: " + notification.getKey()  + " (cause: " + notification.getCause() + ")");
							} catch (Exception e) {
								LOGGER.warning("Failed to unload model: " + e.getMessage());
							}
						}
					}
				}, Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setDaemon(true).build()))).build();
	}

	/**
	 * Removing the entry fires the asynchronous removal listener, which unloads the native model.
	 */
	protected static void invalidateCache(String modelId) {
		cache.invalidate(modelId);
	}
	/*
	 * Word embedding training drops the .bin output; other modules drop the .vec output and are evaluated on the test file.
	 */
	public static JSONObject train(JSONObject fileDetails, FasttextParameters ftParams, String modelID) throws MLException {
		LOGGER.info(fileDetails.toString(4));
		LOGGER.info(ftParams.toJSON().toString(4));
		// Both keys are required: getString throws JSONException if either is absent. modelFile is
		// a base path without extension.
		String trainFile = fileDetails.getString("trainFile");
		String modelPath = fileDetails.getString("modelFile");

		FasttextConstants.FTModules ftModule = ftParams.getTrainingModule();
		FasttextConstants.FTFileOutputs fileToBeDeleted;
		String testFile = null;
		// Only WORD_EMBEDDING skips evaluation. Every other module must supply testFile and keeps
		// the .bin that testModel loads.
		switch (ftModule) {
		case WORD_EMBEDDING:
			fileToBeDeleted = FasttextConstants.FTFileOutputs.BIN;
			break;
		default:
			fileToBeDeleted = FasttextConstants.FTFileOutputs.VEC;
			testFile = fileDetails.getString("testFile");
			break;
		}
		JSONObject response = train(ftModule.getModule(), trainFile, testFile, modelPath, ftParams, fileToBeDeleted);

		// The sum is used only for the log line. The response carries the individual counts.
		long totalDataCount = 0;
		if(fileDetails.has("noOfLabels")) {
			response.put("noOfLabels", fileDetails.getLong("noOfLabels"));
		}
		if(fileDetails.has("noOfTrainingData")) {
			long trainDataCount = fileDetails.getLong("noOfTrainingData");
			totalDataCount += trainDataCount;
			response.put("noOfTrainingData", trainDataCount);
		}
		if(fileDetails.has("noOfTestData")) {
			long testDataCount = fileDetails.getLong("noOfTestData");
			totalDataCount += testDataCount;
			response.put("noOfTestData", testDataCount);
		}
		LOGGER.info("Training data count with "+ modelID + " : " + totalDataCount);
		// Invalidation comes after training, so a model already cached under this id is dropped
		// and the rebuilt .bin is loaded on next use.
		cache.invalidate(modelID);
		return response;
	}

	public static JSONObject train(String moduleName, String trainFilePath, String testFilePath, String modelOutputPath,
			FasttextParameters ftParams, FasttextConstants.FTFileOutputs fileToBeDeleted) throws MLException {
		// Any exception from runCmd is wrapped in a RuntimeException. Training failures therefore
		// escape unchecked rather than as MLException.
		AccessController.doPrivileged(new PrivilegedAction<Void>() {
			@Override
			public Void run() {
				JFastText jft = null;
				try {
					jft = new JFastText();
					// fastText writes modelOutputPath.bin and modelOutputPath.vec. Only minCount,
					// dim and epoch are passed from ftParams.
					jft.runCmd(new String[] { moduleName, "-input", trainFilePath, "-output", modelOutputPath, "-minCount",
							String.valueOf(ftParams.getMinCount()), "-dim", String.valueOf(ftParams.getDimension()), "-epoch",
							String.valueOf(ftParams.getEpoch()) });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}finally {
					// Releases the native state even when runCmd fails.
					if (jft != null) {
						jft.unloadModel();
					}
				}
				return null;
			}
		});
		// Decimal kilobytes: 2,500,000 bytes gives 2500.0.
		double modelSize = new File(modelOutputPath + ".bin").length() / 1000.0;
		LOGGER.info("Saved model at " + modelOutputPath + " with size : " + modelSize + " kb");

		// A null here keeps both output files.
		if (fileToBeDeleted != null) {
			String fileNameToBeDeleted = modelOutputPath + fileToBeDeleted.getFormat();
			FileUtils.deleteFile(fileNameToBeDeleted);
			LOGGER.info("Deleted " + fileNameToBeDeleted);
		}

		JSONObject response = new JSONObject();
		if (testFilePath != null) {
			double accuracy = testModel(testFilePath, modelOutputPath);
			response.put("Accuracy", accuracy);
		}
		return response;
	}

	/**
	 * Appends the .bin extension to the base path. Each call loads a fresh native model, which the
	 * caller must either cache or unload.
	 */
	private static final Function<String, JFastText> FT_MODEL_SUPPLIER = (modelPath) -> {
		modelPath += FasttextConstants.FTFileOutputs.BIN.getFormat();
		JFastText jft = new JFastText();
		jft.loadModel(modelPath);
		LOGGER.info("Loaded model from " + modelPath);
		return jft;
	};

	/**
	 * Loads its own copy of the model rather than using the cache, and unloads it in the finally
	 * block. Accuracy is the top-1 match rate over non-blank lines.
	 */
	public static double testModel(String testFilePath, String modelPath) throws MLException {
		JFastText jft = FT_MODEL_SUPPLIER.apply(modelPath);
		int matched = 0, tot = 0;
		try (BufferedReader fileReader = new BufferedReader(new FileReader(testFilePath));) {
			String line;
			while ((line = fileReader.readLine()) != null) {
				if (line.trim().length() > 0) {
					// The first whitespace-separated token is the label, for example
					// __label__spam. Everything after it is the text to classify.
					String labelToken = line.split("\\s+")[0];
					String actualLabel = processLabel(labelToken);
					String content = line.substring(labelToken.length()).trim();
					Map<String, Double> results = predict(jft, content);
					// An empty prediction still counts towards tot, so it lowers accuracy.
					if(results.size() > 0) {
						String predictedLabel = results.keySet().iterator().next();
						if (actualLabel.equals(predictedLabel)) {
							matched++;
						}
					}
					tot++;
				}
			}
			// With 3 of 4 matched this gives 0.75, passed on as 75.0. A file with no non-blank
			// lines gives 0/0 = NaN, which returns 0.
			double accuracy = (double) matched / tot;
			return Double.isNaN(accuracy) ? 0
					: MathUtils.twoDecimalFormat(accuracy * 100);
		} catch (IOException e) {
			throw new MLException(e.getMessage(), e);
		} finally {
			jft.unloadModel();
		}
	}

	public static QueryResponse runClassifier(SimpleTextData data, FasttextParameters ftParams, String modelPath,
			String modelId) throws MLException {

		JFastText jft = null;
		long beforeSync = System.currentTimeMillis();
		// Interning gives one lock object per model id. Concurrent first requests for the same
		// model therefore load it once, while different models load in parallel. The lock is held
		// until the batch is predicted, so the model is not unloaded while in use.
		synchronized (modelId.intern()) {
			// The check and the load both happen under the lock, so concurrent first requests for
			// one id load the model only once.
			jft = cache.getIfPresent(modelId);
			if (jft == null) {
				long beforeModelLoading = System.currentTimeMillis();
				jft = FT_MODEL_SUPPLIER.apply(modelPath);
				// This put can evict another id's model. Its unload runs on the listener thread
				// and waits for that id's lock.
				cache.put(modelId, jft);
				long afterModelLoding = System.currentTimeMillis();
				LOGGER.info("Model loading time for " + modelId + " : " + (afterModelLoding - beforeModelLoading) + "ms");
			} else {
				LOGGER.info("Model loaded from cache..");
			}
			long afterSync = System.currentTimeMillis();
			LOGGER.info("Time Taken for Synchronized block with "+modelId + " : " + (afterSync - beforeSync) + "ms");

			QueryResult queryResult = new QueryResult();
			List<String> queries = data.getQueryList();
			try {
				for (String queryValue : queries) {
					JSONObject inputQuery = new JSONObject(queryValue);
					long beforePredict = System.currentTimeMillis();
					Map<String, Double> results = predict(jft, inputQuery, ftParams);
					long afterPredict = System.currentTimeMillis();
					LOGGER.info("Prediction time with "+modelId+" : " + (afterPredict - beforePredict) + "ms");
					queryResult.addResult(results, ftParams.getTopK(), true);
				}
				return queryResult;
			} catch (JSONException e) {
				// A malformed query aborts the whole batch. The JSONException cause is not passed
				// on.
				throw new MLException("queryValues must be a JSONObject", null);
			}
		}
	}


	public static Map<String, Double> predict(JFastText jft, JSONObject inputQuery, FasttextParameters ftParams)
			throws MLException {
		// Builds the model's input from the JSON fields named by the model type, then predicts the
		// top topK labels.
		String content = FasttextUtil.processText(inputQuery, ftParams.getModelType(), ftParams.doCleanData());
		return predict(jft, content, ftParams.getTopK());
	}

	public static Map<String, Double> predict(JFastText jft, String content) throws MLException {
		return predict(jft, content, 1);
	}

	public static Map<String, Double> predict(JFastText jft, String content, int topK) {
		// Lowercased here as well as in processText, so raw strings from testModel match the
		// lowercased training text.
		content = content.toLowerCase();
		List<JFastText.ProbLabel> prediction = null;
		try {
			prediction = jft.predictProba(content, topK);
		} catch (RuntimeException e) {
			throw new RuntimeException("Model haven't loaded successfully for fasttext predict:", e);
		}
		// Keeps predictProba's order, so the first key is the top label that testModel compares
		// against.
		Map<String, Double> results = new LinkedHashMap<>();
		for (JFastText.ProbLabel probLabel : prediction) {
			String label = processLabel(probLabel.label);
			// Turns the log-probability into a percentage: a logProb of -0.105 gives exp ≈ 0.9003,
			// which becomes 90.03.
			double prob = MathUtils.twoDecimalFormat(Math.exp(probLabel.logProb) * 100);
			results.put(label, prob);
		}
		return results;
	}

	private static String processLabel(String label) {
		// Strips the fastText label prefix, so both predicted and actual labels compare as bare
		// names.
		return label.replaceAll("__label__", "");
	}

	public static QueryResponse runWordEmbeddings(SimpleTextData data, FasttextParameters ftParams, String vecFilePath)
			throws MLException {

		// The .vec file is re-read on every call; no embeddings are cached.
		Map<String, double[]> word2vec = NLPUtils.readWord2VecFile(vecFilePath, ftParams.getDimension(), 1);
		LOGGER.info("Loaded .vec file from " + vecFilePath);

		QueryResult queryResult = new QueryResult();
		List<String> queries = data.getQueryList();
		for (String queryValue : queries) {
			queryValue = queryValue.toLowerCase();
			// Multi-word or unknown queries yield an empty map, because lookup uses the whole
			// lowercased string as the key.
			Map<String, Double> similarityResults = findNeighbors(queryValue, word2vec, ftParams.getTopK());
			queryResult.addResult(similarityResults, ftParams.getTopK(), false);
		}
		return queryResult;
	}

	private static Map<String, Double> findNeighbors(String word, Map<String, double[]> word2vec, int topK)
			throws MLException {

		Map<String, Double> similarity = new HashMap<String, Double>();

		// Compares the word against every other vocabulary entry, which costs vocabulary size
		// times dimension per query.
		if (word2vec.containsKey(word)) {
			double[] srcVector = word2vec.get(word);
			for (String key : word2vec.keySet()) {
				if (!key.equals(word)) {
					double[] targetVector = word2vec.get(key);
					double sim = Word2Vec.findVectorSimilarity(srcVector, targetVector);
					similarity.put(key, sim);
				}
			}
			return NLPUtils.sortByValue(similarity);
		}
		return similarity;
	}

}
