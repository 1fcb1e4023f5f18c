/*
 * Holds the helpers shared by both scorers. They cut text to a word count, build the three
 * hypothesis inputs, apply softmax, put probabilities into JSON keyed by index, normalise them
 * into scores keyed by label, and make a final choice of label. One decision rule uses a threshold
 * over neutral and the other takes the highest score.
 */
package com.norvatia.ml.algo.sentimenttrio;

import com.google.common.primitives.Floats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SentimentTrioUtils {

	/**
	 * Each suffix is appended to the text, so the model receives the text and a hypothesis joined
	 * by a literal " [SEP] ".
	 */
	private static final String POSITIVE = " [SEP] The sentiment expressed in the given text is Positive";
	private static final String NEUTRAL = " [SEP] The sentiment expressed in the given text is Neutral";
	private static final String NEGATIVE = " [SEP] The sentiment expressed in the given text is Negative";

	/**
	 * Splits on single spaces and keeps the first numOfWords tokens; ArrayUtils.subarray clamps
	 * the end, so "a b c" with 2 gives "a b" and with 5 gives "a b c".
	 */
	public static String firstNWords(String input, int numOfWords) {

		String[] tokens = input.split(" ");
		tokens = ArrayUtils.subarray(tokens, 0, numOfWords);
		return StringUtils.join(tokens, ' ').trim();
	}

	public static List<String> getInputSentences(String inputSent) {
		List<String> inputSentences = new ArrayList<>();
		inputSentences.add(inputSent + POSITIVE);
		inputSentences.add(inputSent + NEUTRAL);
		inputSentences.add(inputSent + NEGATIVE);
		return inputSentences;
	}

	/**
	 * Example: logits [1, 0] give exponentials 2.718 and 1 out of 3.718, so the result is about
	 * [0.731, 0.269]. The intermediate values are kept as doubles and narrowed to float only at
	 * the end.
	 */
	public static float[] softmax(float[] probs) {
		double[] expValues = new double[probs.length];
		double sumExp = 0.0;
		for (int i = 0; i < probs.length; i++) {
			expValues[i] = Math.exp(probs[i]);
			sumExp += expValues[i];
		}

		// Calculate the softmax values
		float[] softmaxValues = new float[probs.length];
		for (int i = 0; i < probs.length; i++) {
			softmaxValues[i] = (float) (expValues[i] / sumExp);
		}
		return softmaxValues;
	}
	/**
	 * The key of each array is its position from indexOf, which compares arrays by identity, so
	 * three separate arrays get the keys "0", "1" and "2".
	 */
	public static JSONObject getPosNeuNegJson(List<float[]> pnnList) {

		JSONObject posNeuNegJson = new JSONObject();
		List<Float> notEntailement = new ArrayList<>();

		// Each hypothesis is keyed by its position and scored by its entailment probability
		for (float[] pred : pnnList) {
			List<Float> list = Floats.asList(pred);
			posNeuNegJson.put(String.valueOf(pnnList.indexOf(pred)), list.get(0));
		}
		if (notEntailement.size() == 3) {
			float minVal = Collections.min(notEntailement);
			int minInd = notEntailement.indexOf(minVal);
			posNeuNegJson.put(String.valueOf(minInd), minVal);
		}
		return posNeuNegJson;
	}
		
		/**
		 * Copies each probability under its index as a string, for example [0.7, 0.2, 0.1] gives
		 * {"0":0.7, "1":0.2, "2":0.1}.
		 */
		public static JSONObject getPosNeuNegJson(float[] probs) {
			JSONObject posNeuNegJson = new JSONObject();
			for (int i = 0; i < probs.length; i++) {
				posNeuNegJson.put(String.valueOf(i), probs[i]);
			}
			return posNeuNegJson;
		}

	/**
	 * Divides by the sum of the list; for example 0.6 with [0.6, 0.3, 0.3] gives 0.5.
	 */
	public static float getEmotionVal(float val, List<Float> valList) {
		double floatsSum = valList.stream().mapToDouble(Float::doubleValue).sum();
		return (float) (val / floatsSum);
	}

	/**
	 * Needs more than one key to rename and rescale the scores; with one key or none it returns
	 * the input object itself, still keyed by index.
	 */
	public static JSONObject getEmotion(JSONObject posNeuNegJson, Map<String, String> resultMap) {
		JSONObject result = new JSONObject();

		if (posNeuNegJson.keySet().size() > 1) {

			List<Float> values = new ArrayList<Float>();
			Iterator<String> keys = posNeuNegJson.keySet().iterator();
			while (keys.hasNext()) {
				// The getPosNeuNegJson methods store Float values, so this cast holds for their
				// output.
				values.add((Float) posNeuNegJson.get(keys.next()));
			}

			// Normalise each score by the sum of all scores and map it to its label
			Iterator<String> asKeys = posNeuNegJson.keySet().iterator();
			while (asKeys.hasNext()) {
				String key = asKeys.next();
				// A key missing from resultMap would give a null label here.
				result.put(resultMap.get(key), getEmotionVal(posNeuNegJson.getFloat(key), values));
			}
		} else {
			result = posNeuNegJson;
		}

		return result;
	}

	/**
	 * The result must contain positive, neutral and negative, or JSONObject.get throws. If neutral
	 * is exactly 0, the larger of positive and negative wins. Otherwise Positive needs positive
	 * minus neutral of at least thresh, and Negative is checked only after that. For example,
	 * positive 0.5, neutral 0.4, negative 0.1 and thresh 0.05 give a margin of 0.1, so the label
	 * is Positive.
	 */
	public static String decideEmotion(float thresh, JSONObject result) {

		String emotion = "Neutral";
		
		if(((Float) result.get("neutral")) == 0) {
			
			double negative = result.getDouble("negative");
			double positive = result.getDouble("positive");
			
			double maxValue = Math.max(positive, negative);
			// When positive and negative are equal, the max equals positive, so the tie goes to
			// Positive.
			if(maxValue==positive) {
				emotion = "Positive";
			}else {
				emotion = "Negative";
			}
		}
		else if ((Float) result.get("positive") - (Float) result.get("neutral") >= thresh) {
			emotion = "Positive";
		} 
		else if ((Float) result.get("negative") - (Float) result.get("neutral") >= thresh) {
			emotion = "Negative";
		}
		
		return emotion;
	}
	
	/**
	 * Picks the largest of the three scores; for example positive 0.3, neutral 0.4, negative 0.3
	 * gives Neutral, and a tie at the top gives Positive before Negative.
	 */
	public static String decideEmotion(JSONObject result) {

		String emotion = "Neutral";
		
		float negative = (float) result.getDouble("negative");
		float positive = (float) result.getDouble("positive");
		float neutral = (float) result.getDouble("neutral");
		
		if (positive >= neutral && positive >= negative) {
			emotion = "Positive";
		} else if (negative >= neutral && negative >= positive) {
			emotion = "Negative";
		}
		
		return emotion;
	}

}
