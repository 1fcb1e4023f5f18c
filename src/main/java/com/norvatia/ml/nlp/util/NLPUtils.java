/*
 * Static text helpers: property loading, a blank check, reading word-vector files, ordering
 * scores, dropping stop words and stripping accents. None of them keeps state between calls.
 */
package com.norvatia.ml.nlp.util;

import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class NLPUtils {

	/**
	 * Lookups lower-case the word first, so the set holds lower-case words only.
	 */
	private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList("a", "an", "and", "are", "as", "at",
			"be", "but", "by", "for", "from", "had", "has", "have", "he", "her", "his", "i", "if", "in", "into", "is",
			"it", "its", "me", "my", "of", "on", "or", "our", "she", "so", "that", "the", "their", "them", "then",
			"there", "these", "they", "this", "to", "was", "we", "were", "what", "when", "which", "who", "will",
			"with", "you", "your"));

	public static Properties loadProperties(String path) throws IOException {
		Properties properties = new Properties();
		// The stream is closed by try-with-resources. An IOException goes to the caller unwrapped,
		// unlike in readWord2VecFile.
		try (InputStream inputStream = new FileInputStream(path)) {
			properties.load(inputStream);
		}
		return properties;
	}

	public static boolean isValidString(String text) {
		// False for null, for "" and for text made only of whitespace.
		return text != null && !text.trim().isEmpty();
	}

	/**
	 * Reads a word-vector text file, one word and its values a line, after skipping the given
	 * number of header lines. A line without the full dimension is left out.
	 */
	public static Map<String, double[]> readWord2VecFile(String path, int dimension, int linesToSkip) throws MLException {
		Map<String, double[]> word2vec = new HashMap<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			int lineNumber = 0;
			while ((line = reader.readLine()) != null) {
				// The line is split on single spaces. Two spaces in a row add an empty token, and
				// the length check below then drops the line.
				String[] splits = line.trim().split(" ");
				// The counter grows on every physical line, skipped or not. With linesToSkip 1 and
				// dimension 3, the first line is skipped and "cat 0.1 0.2 0.3" gives 4 tokens and
				// is kept.
				if (lineNumber++ < linesToSkip || splits.length != dimension + 1) {
					continue;
				}
				double[] vector = new double[dimension];
				for (int i = 0; i < dimension; i++) {
					// A value that is not a number throws NumberFormatException, which is not
					// wrapped in an MLException.
					vector[i] = Double.parseDouble(splits[i + 1]);
				}
				// If a word appears twice, the later line's vector replaces the earlier one.
				word2vec.put(splits[0], vector);
			}
		} catch (IOException e) {
			throw new MLException(StatusCode.BAD_REQUEST, "Unable to read the vector file " + path, e);
		}
		return word2vec;
	}

	/**
	 * Highest value first.
	 */
	public static Map<String, Double> sortByValue(Map<String, Double> map) {
		// Keys are unique, so the merge function is never used. The LinkedHashMap keeps the sorted
		// order, so the first k entries are the k highest.
		return map.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue().reversed())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
	}

	/**
	 * Drops the common English words, whatever their case; the other words keep their order.
	 */
	public static String removeStopWords(String text) {
		// The kept words are rejoined with single spaces. " the cat" splits into "", "the", "cat",
		// and the empty token survives, giving " cat".
		return Arrays.stream(text.split("\\s+")).filter(word -> !STOP_WORDS.contains(word.toLowerCase()))
				.collect(Collectors.joining(" "));
	}

	/**
	 * Splits accented letters and drops the accents: "café" gives "cafe".
	 */
	public static String normalizeText(String text) {
		// NFKD also replaces compatibility forms: the ligature U+FB01 becomes "fi" before the
		// marks are removed.
		return Normalizer.normalize(text, Normalizer.Form.NFKD).replaceAll("\\p{M}", "");
	}
}
