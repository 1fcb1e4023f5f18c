/*
 * Runs one library job chosen by the first argument and prints its JSON result. The JSON in the
 * second argument is split into "data", "params", "modelType" and a ModelKey. Each case builds
 * that job's data and parameter objects and calls its executor, trainer, query or fastText entry
 * point. The result is printed only when no exception is thrown.
 */
import com.norvatia.ml.algo.emoji.EmojiData;
import com.norvatia.ml.algo.emoji.EmojiExecutor;
import com.norvatia.ml.algo.emoji.EmojiModels;
import com.norvatia.ml.algo.jlanguagedetection.JLPExecutor;
import com.norvatia.ml.algo.jlanguagedetection.JLPParameters;
import com.norvatia.ml.algo.sentimenttrio.SentimentTrioParameters;
import com.norvatia.ml.nlp.fasttext.Fasttext;
import com.norvatia.ml.nlp.fasttext.FasttextParameters;
import com.norvatia.ml.nlp.keywordextraction.KEParameters;
import com.norvatia.ml.nlp.signatureremoval.SRParameters;
import com.norvatia.ml.nlp.signatureremoval.SignatureRemovalExecutor;
import com.norvatia.ml.timeseries.simpleema.SimpleEMAParameters;
import com.norvatia.ml.timeseries.simpleema.SimpleEMAQuery;
import com.norvatia.ml.timeseries.simpleema.SimpleEMATrainer;
import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.data.FormatFlexibleData;
import com.norvatia.ml.wrapper.api.data.SimpleQueryData;
import com.norvatia.ml.wrapper.api.data.SimpleTextData;
import com.norvatia.ml.wrapper.api.query.QueryParameters;
import com.norvatia.ml.wrapper.api.train.TrainerParameters;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.storage.FileStorageHandler;

import org.json.JSONObject;

/**
 * The host's part: java -cp "target/classes:target/lib/*" examples/Example.java JOB 'JSON'.
 * The JSON holds the job's "data", "params" and, as the job needs them, "modelType", "zuid",
 * "modelId", "series", "fileDetails", "modelFile" and "vecFile". Prints the result, or the
 * MLException's status and message.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Only the JSON may be left out, and then every field takes its default below; the job
		// name in args[0] is always needed.
		JSONObject input = new JSONObject(args.length > 1 ? args[1] : "{}");
		JSONObject data = input.optJSONObject("data", new JSONObject());
		JSONObject params = input.optJSONObject("params", new JSONObject());
		// With no "modelType" this is null, and the executors receive that null unchanged.
		String modelType = input.optString("modelType", null);
		ModelKey modelKey = new ModelKey(input.optString("zuid", "example"), input.optString("modelId"));
		try {
			Object result;
			switch (args[0]) {
			case "emoji":
				// The comparison ignores case and is false for a null modelType. So only the
				// sentiment-trio model gets parsed parameters, and every other emoji model is run
				// with null parameters.
				result = new EmojiExecutor().execute(new EmojiData(data), EmojiModels.SENTIMENTTRIO.equalsIgnoreCase(modelType)
						? new SentimentTrioParameters(params) : null, modelType).toJSON();
				break;
			case "language":
				result = new JLPExecutor().execute(new SimpleQueryData(data), new JLPParameters(params), modelType).toJSON();
				break;
			case "signature":
				result = new SignatureRemovalExecutor().execute(new SimpleQueryData(data), new SRParameters(params), modelType).toJSON();
				break;
			case "ema-train":
				// "series" is required here. getJSONArray throws a JSONException when it is
				// absent, and the catch below does not take it, so it leaves main.
				result = new SimpleEMATrainer().train(new TrainerParameters(new FormatFlexibleData(input.getJSONArray("series")), modelKey),
						new SimpleEMAParameters(params));
				break;
			case "ema-query":
				result = new SimpleEMAQuery().query(new QueryParameters(modelKey), new SimpleEMAParameters(params)).toJSON();
				break;
			case "ema-update":
				// Unlike train, update is handed the append mode and the file storage directly.
				result = new SimpleEMATrainer().update(new TrainerParameters(new FormatFlexibleData(input.getJSONArray("series")), modelKey),
						new SimpleEMAParameters(params), UpdateType.APPEND, FileStorageHandler.getImplementation());
				break;
			case "fasttext-train":
				// Only the model id is used; the zuid has no part in a fastText training.
				result = Fasttext.train(input.getJSONObject("fileDetails"), new FasttextParameters(params), modelKey.getModelId());
				break;
			case "fasttext-classify":
				result = Fasttext.runClassifier(new SimpleTextData(data), new FasttextParameters(params), input.getString("modelFile"),
						modelKey.getModelId()).toJSON();
				break;
			case "fasttext-words":
				result = Fasttext.runWordEmbeddings(new SimpleTextData(data), new FasttextParameters(params), input.getString("vecFile")).toJSON();
				break;
			case "ke-params":
				KEParameters keParameters = new KEParameters(params);
				// No extraction runs here. The job only echoes the parsed values, so defaults and
				// rejected keys can be checked.
				result = new JSONObject().put("topN", keParameters.getTopN()).put("maxKeywordLength", keParameters.getMaxKeyLength())
						.put("cleanText", keParameters.getCleanText()).put("removeStopwords", keParameters.getRemoveStopwords());
				break;
			default:
				// This exception is not an MLException, so it is not printed as a status line and
				// ends the program.
				throw new IllegalArgumentException("Unknown job: " + args[0]);
			}
			System.out.println(result);
		} catch (MLException e) {
			// Only an MLException's status code and message are printed; every other exception
			// propagates out of main.
			System.out.println(e.getStatusCode() + ": " + e.getMessage());
		}
	}
}
