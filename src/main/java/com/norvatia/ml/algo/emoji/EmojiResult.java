/*
 * Carries one sentence's emoji-model output from EmojiONNXModel to QueryResult: the top five emoji
 * indices with their probabilities at the same positions, the emotion class of the first, and the
 * non-zero attention weights.
 */
package com.norvatia.ml.algo.emoji;

import java.util.Arrays;

public class EmojiResult 
{
	private int emotion;
	private int[] emoji;
	private String sentence;
	private float[] attention;
	private float[] probabilities;
	
	public int getEmotion() {
		return emotion;
	}

	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}
	
	public int[] getEmoji() {
		return emoji;
	}

	/**
	 * Arrays are stored as given, without copying, so later changes by the caller show through;
	 * the other array setters behave the same way.
	 */
	public void setEmoji(int[] emoji) {
		this.emoji = emoji;
	}

	public String getSentence() {
		return sentence;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}

	public float[] getAttention() {
		return attention;
	}

	public void setAttention(float[] attention) {
		this.attention = attention;
	}
	
	public float[] getProbabilities() {
		return probabilities;
	}

	public void setProbabilities(float[] probabilities) {
		this.probabilities = probabilities;
	}

	@Override
	public String toString() {
		return "text : " + getSentence() + "\n" + "emotion : "+ getEmotion() + "\n" + " emoji : " + Arrays.toString(emoji) + "\n" + " probabilities : " + Arrays.toString(probabilities) + "\n" + " attention : " + Arrays.toString(attention);
	}
}
