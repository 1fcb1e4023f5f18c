package com.norvatia.ml.nlp.emailfeatureextractor.preprocessing;

import com.norvatia.ml.nlp.emailfeatureextractor.context.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToDoubleBiFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Computes the features of each non-blank line of an email. The values are those that
 * signature_removal/featureMap.txt knows, in the order of FEATURES; a record ends with the class
 * label.
 */
public class Preprocessor {

	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	private static final Pattern PHONE = Pattern.compile("\\+?\\(?\\d[\\d ().-]{6,}\\d");
	private static final Pattern URL = Pattern.compile("(?i)(https?://|www\\.)\\S+");
	private static final Pattern NAME_WORD = Pattern.compile("\\p{Lu}[\\p{L}.'-]*");

	/**
	 * Each feature from the line and its place from the end, 0 for the last line.
	 */
	private static final Map<String, ToDoubleBiFunction<String, Integer>> FEATURES = new LinkedHashMap<>();
	static {
		FEATURES.put("WORD_COUNT", (line, fromEnd) -> Math.min(words(line).size(), 10));
		FEATURES.put("HAS_EMAIL", (line, fromEnd) -> EMAIL.matcher(line).find() ? 1 : 0);
		FEATURES.put("HAS_PHONE", (line, fromEnd) -> PHONE.matcher(line).find() ? 1 : 0);
		FEATURES.put("HAS_URL", (line, fromEnd) -> URL.matcher(line).find() ? 1 : 0);
		FEATURES.put("IS_NAME", (line, fromEnd) -> {
			List<String> words = words(line);
			return words.size() <= 4 && words.stream().allMatch(word -> NAME_WORD.matcher(word).matches()) ? 1 : 0;
		});
		FEATURES.put("ENDS_SENTENCE", (line, fromEnd) -> line.matches(".*[.?!]") ? 1 : 0);
		FEATURES.put("PLACE_FROM_END", (line, fromEnd) -> Math.min(fromEnd, 5));
	}

	private final boolean training;

	public final Function<Context, Context> prepareFeatureList = context -> {
		context.getFeatureNames().addAll(FEATURES.keySet());
		return context;
	};

	/**
	 * @param training whether the records are labelled: then processRecord's label is their class,
	 *                 else it is 0
	 */
	public Preprocessor(boolean training) {
		this.training = training;
	}

	private static List<String> words(String line) {
		return Arrays.stream(line.trim().split("\\s+")).filter(word -> !word.isEmpty()).collect(Collectors.toList());
	}

	public Context processRecord(String label, String content, Context context) {
		List<String> lines = Arrays.stream(content.split("\r\n|\r|\n")).map(String::trim)
				.filter(line -> !line.isEmpty()).collect(Collectors.toList());
		for (int index = 0; index < lines.size(); index++) {
			String line = lines.get(index);
			ArrayList<Object> record = new ArrayList<>();
			for (String featureName : context.getFeatureNames()) {
				record.add(FEATURES.get(featureName).applyAsDouble(line, lines.size() - 1 - index));
			}
			record.add(training ? Double.parseDouble(label) : 0.0);
			HashMap<String, Object> graphicFeature = new HashMap<>();
			graphicFeature.put("TEXT", line);
			context.getRecordList().add(record);
			context.getGraphicFeatures().add(graphicFeature);
		}
		return context;
	}
}
