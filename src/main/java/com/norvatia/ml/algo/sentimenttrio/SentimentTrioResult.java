/*
 * Holds one scored text, its chosen label and the JSON of per-label scores.
 */
package com.norvatia.ml.algo.sentimenttrio;

import org.json.JSONObject;

public class SentimentTrioResult {
	
	private String sentence;
	private String emotion;
	private JSONObject prediction;
	
	public String getSentence() {
		return sentence;
	}
	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
	public String getEmotion() {
		return emotion;
	}
	public void setEmotion(String emotion) {
		this.emotion = emotion;
	}
	public JSONObject getPrediction() {
		return prediction;
	}
	public void setPrediction(JSONObject prediction) {
		this.prediction = prediction;
	}
	/**
	 * prediction must be set before this is called, because its toString is called directly.
	 */
	@Override
	public String toString() {
		return "text : "+ this.getSentence() + "\n" + 
				"emotion : " + this.getEmotion() + "\n" + 
				" prediction : " + this.prediction.toString();
	}
}
