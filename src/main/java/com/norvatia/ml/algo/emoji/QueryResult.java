/*
 * Builds the JSON response for one batch at construction: the modelType chooses how the result
 * list is cast and which fields each sentence's object carries. toJSON returns that prebuilt
 * array. A model type other than the two known names leaves the array empty.
 */
package com.norvatia.ml.algo.emoji;

import com.norvatia.ml.algo.sentimenttrio.SentimentTrioResult;
import com.norvatia.ml.wrapper.api.query.QueryResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryResult implements QueryResponse {
	
	private JSONArray queryResponse = new JSONArray();
	private List<EmojiResult> result;
	private List<SentimentTrioResult> resultSentimentTrio;
	
	public QueryResult(List<?> res, String modelType) {
		
		if(modelType.equalsIgnoreCase(EmojiModels.SENTIMENTTRIO))	{
			
			// The cast is unchecked, so the caller must pass SentimentTrioResult items with this
			// type, as EmojiExecutor does.
			resultSentimentTrio = (List<SentimentTrioResult>) res;
			resultSentimentTrio.forEach(i -> {
				JSONObject item = new JSONObject()
					.put("text", i.getSentence())
					.put("emotion", i.getEmotion())
					.put("prediction", i.getPrediction());
				
				queryResponse.put(item);
									
			});
			
		} else if(modelType.equalsIgnoreCase(EmojiModels.SENTIMENT)) {
			
			result = (List<EmojiResult>) res;
			result.forEach(i -> {
				
				JSONObject item = new JSONObject()
					.put("text", i.getSentence())
					.put("emotion", i.getEmotion())
					.put("emoji", new JSONArray(i.getEmoji()))
					.put("probabilities", new JSONArray(i.getProbabilities()))
					.put("attention", new JSONArray(i.getAttention()));
					
				queryResponse.put(item);
			});
		
		}
		
	}

	@Override
	public JSONArray toJSON() {
		return queryResponse;
	}

}
