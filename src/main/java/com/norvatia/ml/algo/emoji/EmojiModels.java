/*
 * Holds the two model-type names shared by the executor and QueryResult, and a single init entry
 * that loads the emoji resources and then the sentiment-trio resources.
 */
package com.norvatia.ml.algo.emoji;

import com.norvatia.ml.algo.sentimenttrio.SentiemntTrioResourceLoader;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EmojiModels {
	
	public static final String SENTIMENT = "SENTIMENT";
	public static final String SENTIMENTTRIO = "SENTIMENTTRIO";
	
	private static final Logger LOGGER = Logger.getLogger(EmojiModels.class.toString());
	
	public static void init() throws MLException {
		LOGGER.log(Level.INFO, "Loading Sentiment models...");
		EmojiResourceLoader.loadEmojiResources();
		SentiemntTrioResourceLoader.loadSentiemntTrioResources();
	}

}
