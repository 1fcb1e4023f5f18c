/*
 * Wraps one ONNX Runtime session for the emoji sentiment model. loadModel builds the session once
 * from the resource folder. findEmoji turns a batch of sentences into token ids, runs the session
 * and converts its two outputs into one EmojiResult per sentence. Both methods share the static
 * environment and session. findEmoji also relies on the vocabulary and result map loaded by
 * EmojiResourceLoader, so loadEmojiResources must run first.
 */
package com.norvatia.ml.algo.emoji;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.norvatia.ml.wrapper.conf.ConfManager;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class EmojiONNXModel {
	
	private static OrtEnvironment environment;
	private static OrtSession session;
	private static OrtSession.SessionOptions opts;
	private static final Logger LOGGER = Logger.getLogger(EmojiONNXModel.class.getName());

	public synchronized static void loadModel() throws MLException {
		
		// The null check under the class lock makes repeated init calls reuse the existing
		// session; the log line below still prints on each call.
		if(session == null) {
			environment = OrtEnvironment.getEnvironment();
			String modelPath = ConfManager.getResourceDirPath() + File.separator + "emojidetector" + File.separator + "OnnxModel" +File.separator + "sentiment.onnx";
			
			try {
				opts = new OrtSession.SessionOptions();
				opts.setInterOpNumThreads(4);
				opts.setIntraOpNumThreads(4);
				session = environment.createSession(modelPath, opts);
			} catch (OrtException e) {
				throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Error While Creating OrtSession", "Unable To Create OrtSession", e);
			} finally {
				opts.close();
			}
		
		} 
		
		LOGGER.log(Level.INFO, "Emoji ONNX Model Loaded");
		
	}
	
	public static List<EmojiResult> findEmoji(List<String> list) throws MLException{
		
		List<EmojiResult> emojiResults = new ArrayList<>();
		OnnxTensor inputTensor = null;
		
		// Each sentence becomes exactly 30 token ids, matching the row width EmojiUtils.makeTensor
		// writes, so three sentences give a 3 by 30 tensor.
		long[] shape = new long[]{list.size(), 30};
		
		try {
			IntBuffer input = EmojiUtils.makeTensor(list);
			inputTensor = OnnxTensor.createTensor(environment, input, shape);
		} catch (OrtException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Error while creating tensor for string input in Sentiment", "TensorFromBuffer Created Failed", e);
		}
		
		LOGGER.log(Level.INFO, "Sentiment inputTensor created successfully");
		String inputName = session.getInputNames().iterator().next();
		
		try(OrtSession.Result output = session.run(Collections.singletonMap(inputName, inputTensor))){
			
			LOGGER.log(Level.INFO, "Sentiment Onnx Session Started");
			
			// Output 0 holds one row of emoji probabilities per sentence and output 1 one row of
			// attention weights; both are indexed by sentence position k.
			float[][] probs = (float[][]) output.get(0).getValue();
			float[][] attentions = (float[][])output.get(1).getValue();
			
			
			for(int k=0; k<list.size(); k++) {
				
				int[] max5 = new int[5];
				float[] probResult = new float[5];
				
				List<Float> probList = new ArrayList<Float>();
				for (int i=0;i<probs[k].length;i++)
				{
					probList.add(probs[k][i]);
				}
				
				List<Float> attentionList = new ArrayList<Float>();
				for (int i=0;i<attentions[k].length;i++)
				{
					attentionList.add(attentions[k][i]);
				}
				
				// pick the five highest probabilities, zeroing each after it is taken
				for(int i=0; i<5; i++) {
					float prob = Collections.max(probList);
					probResult[i] = prob;
					// indexOf returns the first position holding that value, so tied probabilities
					// are taken lowest index first; for a row starting [0.1, 0.6, 0.3] the first
					// picks are indices 1, 2, then 0 unless a later entry is larger.
					max5[i] = probList.indexOf(prob);
					probList.set(max5[i], 0.0f);
				}
				
				// Zero weights are dropped, so the attention array length varies from sentence to
				// sentence.
				attentionList = attentionList.stream().filter(x -> x != 0.0).collect(Collectors.toList());
				
				float[] att = new float[attentionList.size()];
				for(int i=0;i<att.length;i++)
				{
				    att[i]=attentionList.get(i);
				}
				
				EmojiResult emojiResult = new EmojiResult();
				emojiResult.setEmoji(max5);
				emojiResult.setProbabilities(probResult);
				// The emotion class comes from the top emoji; resultMap covers indices 0 to 63,
				// and any other index gets class 3.
				emojiResult.setEmotion(EmojiResourceLoader.resultMap.getOrDefault(max5[0], 3));
				emojiResult.setSentence(list.get(k));
				emojiResult.setAttention(att);
				emojiResults.add(emojiResult);
				
			}
			
		}catch (OrtException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR,"Error While Running Session in Sentiment", "Unable To Run Session",e);
		} finally {
			inputTensor.close();
		}
		
		return emojiResults;
		
	}
	
	
}
