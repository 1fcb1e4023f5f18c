/*
 * Loads and keeps in public static fields the shared resources that the SentimentTrio scorers read
 * directly: an ONNX Runtime environment, two sessions built from model.onnx and model_cls.onnx
 * under the configured resource directory, a tokenizer read from tokenizer.json, and two maps from
 * class-index strings to labels. loadSentiemntTrioResources must run before any scoring call,
 * because the scorers use these fields without checking them. The models are loaded first, then
 * the tokenizer, then the maps. Both public load methods are synchronized on the class.
 */
package com.norvatia.ml.algo.sentimenttrio;

import ai.djl.huggingface.tokenizers.HuggingFaceTokenizer;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.norvatia.ml.wrapper.conf.ConfManager;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SentiemntTrioResourceLoader {
	
	public static HuggingFaceTokenizer tokenizer;
	/**
	 * Keys the three hypothesis positions "0", "1" and "2", in the order they are built, to their
	 * labels.
	 */
	public static Map<String, String> resultMap = new HashMap<>();
	/**
	 * Keys the output indexes of the classification model to labels; its order differs from
	 * resultMap.
	 */
	public static Map<String, String> resultMapCls = new HashMap<>();
	public static OrtEnvironment environment;
	public static OrtSession session;
	public static OrtSession session_cls;
	private static OrtSession.SessionOptions opts;
	
	private static final Logger LOGGER = Logger.getLogger(SentiemntTrioResourceLoader.class.getName());

	/**
	 * Calling this again keeps any session that already exists and replaces the tokenizer and both
	 * maps.
	 */
	public static synchronized void loadSentiemntTrioResources() throws MLException {
		loadSentiemntTrioModel();
		tokenizer = loadTokenizer();
		resultMap = loadResultMap();
		resultMapCls = loadResultMapCls();
	}

	/**
	 * Each session is created only if its model file exists; a missing file is logged and leaves
	 * that field null. A later call creates only the session that is still null.
	 */
	public static synchronized void loadSentiemntTrioModel() throws MLException {
		// If both sessions already exist, nothing here is reloaded and only the log line below
		// runs.
		if (session == null || session_cls == null) {
			environment =
					OrtEnvironment.getEnvironment();
			String modelPath = ConfManager.getResourceDirPath() + File.separator +
					 "sentimenttrio" +
					 File.separator + "OnnxModel" + File.separator + "model.onnx";
			
			String modelPath_cls = ConfManager.getResourceDirPath() + File.separator +
					 "sentimenttrio" +
					 File.separator + "OnnxModel" + File.separator + "model_cls.onnx";
			try {
				
				// One options object with 4 inter-op and 4 intra-op threads is shared by both
				// sessions.
				opts = new OrtSession.SessionOptions();
				opts.setInterOpNumThreads(4);
				opts.setIntraOpNumThreads(4);
				// A missing file does not throw; it is logged, and that session stays null until a
				// later call finds the file.
				if (session == null && new File(modelPath).exists()) {
					session = environment.createSession(modelPath, opts);
				} else if (session == null) {
					LOGGER.log(Level.INFO, "model file not found: {0}", modelPath);
				}
				if (session_cls == null && new File(modelPath_cls).exists()) {
					session_cls = environment.createSession(modelPath_cls, opts);
				} else if (session_cls == null) {
					LOGGER.log(Level.INFO, "model file not found: {0}", modelPath_cls);
				}
				
			} catch (OrtException e) {
				// A session that was created before the failure stays assigned.
				throw new MLException(StatusCode.INTERNAL_SERVER_ERROR,
						"Error While Creating OrtSession", "Unable To Create OrtSession in SentimentTrio", e);
			} finally {
				// The options are closed once, after both sessions are built or one has failed.
				opts.close();
			}
			
		}
		LOGGER.log(Level.INFO, "SentimentTrio ONNX Model Loaded");

	}

	/**
	 * Resolves to <resourceDir>/sentimenttrio/Tokens/tokenizer.json; an IOException is wrapped in
	 * an MLException.
	 */
	private static HuggingFaceTokenizer loadTokenizer() throws MLException {
		try {
			return HuggingFaceTokenizer
					.newInstance(Paths.get(ConfManager.getResourceDirPath() + File.separator + "sentimenttrio"
							+ File.separator + "Tokens" + File.separator + "tokenizer.json"));
		} catch (IOException e) {
			throw new MLException("Failed to load tokenizer for SentimentTrio!", e);
		}
	}

	/**
	 * The order positive, neutral, negative matches the hypothesis order in
	 * SentimentTrioUtils.getInputSentences.
	 */
	private static Map<String, String> loadResultMap() {
		Map<String, String> map = new HashMap<>();
		map.put("0", "positive");
		map.put("1", "neutral");
		map.put("2", "negative");
		return map;
	}

	/**
	 * Maps the three outputs of the classification model as negative, positive, neutral, so index
	 * "0" here is negative.
	 */
	private static Map<String, String> loadResultMapCls() {
		Map<String, String> map = new HashMap<>();
		map.put("0", "negative");
		map.put("1", "positive");
		map.put("2", "neutral");
		return map;
	}
}
