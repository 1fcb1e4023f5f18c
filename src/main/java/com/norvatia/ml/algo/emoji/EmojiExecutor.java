/*
 * Runs one scoring request. The constructor loads both resource sets up front, and
 * executeAlgorithm picks the model from modelType, sends it the sentences from EmojiData and wraps
 * the returned list in a QueryResult keyed by the same model type. A missing, blank or NONE
 * modelType means SENTIMENT. SENTIMENTTRIO further chooses between two sentiment-trio models by
 * the mode parameter.
 */
package com.norvatia.ml.algo.emoji;

import com.norvatia.ml.algo.sentimenttrio.SentimentTrioONNXModel;
import com.norvatia.ml.algo.sentimenttrio.SentimentTrioONNXModelNew;
import com.norvatia.ml.algo.sentimenttrio.SentimentTrioParameters;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.api.execute.Executor;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmojiExecutor extends Executor {
	
	private static final Logger LOGGER = Logger.getLogger(EmojiExecutor.class.toString());
	
	public EmojiExecutor() throws MLException {
		// Loading here lets executeAlgorithm call the static model classes directly.
		EmojiModels.init();
	}

	@Override
	protected QueryResponse executeAlgorithm(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException {
		
		EmojiData queryData = (EmojiData) data;
		List<String> queryList = queryData.getList();
		List<?> resultListOnnx = new ArrayList<>();
		
		// The NONE test is case-sensitive, unlike the equalsIgnoreCase checks below, so a
		// lowercase none falls through to Invalid modelType.
		if( modelType == null || modelType.trim().isEmpty() || modelType.equals("NONE")) {
			
			modelType = EmojiModels.SENTIMENT;
			
		}
		if( modelType.equalsIgnoreCase(EmojiModels.SENTIMENTTRIO)) {
			//sentimenttrio call
			LOGGER.log(Level.INFO, "Inferencing using SENTIMENTTRIO");
			// For this model type the parameters must be SentimentTrioParameters, which supply
			// thresh and mode.
			SentimentTrioParameters params = (SentimentTrioParameters) algorithmParameters;
			
			float thresh = params.getThresh();
			String mode = params.getMode();
			
			// Classification mode goes to SentimentTrioONNXModelNew; any other mode string uses
			// SentimentTrioONNXModel.
			if (mode.equalsIgnoreCase(SentimentTrioParameters.Mode.CLASSIFICATION.getModeName())) {
				
				resultListOnnx = SentimentTrioONNXModelNew.findSentiment(queryList, thresh);
				
			} else {
				
				resultListOnnx = SentimentTrioONNXModel.findSentiment(queryList, thresh);
				
			}
			
		} else if( modelType.equalsIgnoreCase(EmojiModels.SENTIMENT)) {
			
			LOGGER.log(Level.INFO, "Inferencing using SENTIMENT");
			resultListOnnx = EmojiONNXModel.findEmoji(queryList);
			
		} else {
			
			throw new MLException(StatusCode.BAD_REQUEST,  "Invalid modelType!", null);

		
		}
		
		// The possibly defaulted modelType is passed on because QueryResult uses it to decide how
		// to cast and serialise the list.
		return new QueryResult(resultListOnnx, modelType);
		
	}

	@Override
	protected void preExecutorProcess(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException {
		
	}

}
