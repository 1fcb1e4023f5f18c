package com.norvatia.ml.nlp.word2vec;

public class Word2Vec {

	/**
	 * Cosine similarity: 1 for vectors of the same direction, 0 where either is all zeros.
	 */
	public static double findVectorSimilarity(double[] source, double[] target) {
		double dot = 0, sourceNorm = 0, targetNorm = 0;
		for (int i = 0; i < source.length; i++) {
			dot += source[i] * target[i];
			sourceNorm += source[i] * source[i];
			targetNorm += target[i] * target[i];
		}
		return sourceNorm == 0 || targetNorm == 0 ? 0 : dot / Math.sqrt(sourceNorm * targetNorm);
	}
}
