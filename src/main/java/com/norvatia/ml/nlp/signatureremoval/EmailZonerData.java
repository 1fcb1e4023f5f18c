/*
 * Loads the signature-removal model and its lookup files into static fields and hands them out
 * through instance getters and setters, which all read and write the same statics. init first
 * opens an ONNX Runtime session on svm_model.onnx if none exists yet. It then reads the label
 * index, the feature list, the feature map and the Outlook line list from the signature_removal
 * resource directory, each only while its field is still null. Callers must run init before using
 * any getter, since every field starts null. SignatureRemovalExecutor's constructor runs it, and
 * SvmONNX copies the session and environment from here.
 */
package com.norvatia.ml.nlp.signatureremoval;

import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;

import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container holding data and models loaded into memory for signatureRemoval algorithm
 *
 */
public class EmailZonerData {
    /**
     * Keyed by feature position within a record; each inner map turns an exact raw feature value
     * into a label number.
     */
    private static Map<Integer, Map<Double, Integer>> immutablefeatureMap;
    /**
     * Entries are "feature_label" pairs kept in file order; their positions index the one-hot
     * vector built for each record.
     */
    private static List<String> featureList;
    /**
     * Positions in featureList that are left out of the model input.
     */
    private static List<Integer> classificationLabelIndex;
    /**
     * Distinct lines in first-seen order, compared against the first line of an email.
     */
    private static List<String> outlookContent;

    /**
     * Stays null if the model file is absent, so the next init call tries again.
     */
    private static OrtSession ortSession = null;
    private static OrtEnvironment environment = null;
    private static OrtSession.SessionOptions opts;
    
    private static final Logger LOGGER = Logger.getLogger(EmailZonerData.class.getName());

    /**
     * Load the data and model into the memory
     *
     */
    public static void init() throws MLException {
        try {
            if (ortSession == null) {
                environment = OrtEnvironment.getEnvironment();
                String svmOnnxPath = MLFiles.getResourceDirPath()+File.separator+"signature_removal"+File.separator+"svm_model.onnx";
				opts = new OrtSession.SessionOptions();
                try {
                    // Sets four threads both for running graph nodes in parallel and for the work
                    // inside each node.
                    opts.setInterOpNumThreads(4);
                    opts.setIntraOpNumThreads(4);
                    if (new File(svmOnnxPath).exists()) {
                        ortSession = environment.createSession(svmOnnxPath, opts);
                    } else {
                        LOGGER.log(Level.INFO, "model file not found: {0}", svmOnnxPath);
                    }
                } finally {
                    // The options are closed once the session has been built from them, or has
                    // failed to be. They are recreated on the next attempt.
                    opts.close();
                }
                LOGGER.log(Level.INFO, "OrtSession created for Signature Removal Model");
            }
    		// Each resource is read into a local and set only once whole, so a file that fails
    		// partway is read again by the next init call.
    		if(classificationLabelIndex == null) {
    			List<Integer> labelIndex = new ArrayList<>();
                String classificationLabelIndexPath = MLFiles.getResourceDirPath()+File.separator+"signature_removal"+File.separator+"classificationLabels.txt";
    			try (BufferedReader br = new BufferedReader(new FileReader(classificationLabelIndexPath))) {
    				String line = null;
    				while((line = br.readLine()) != null) {
    					// Expects one integer per line. A line that is not an integer throws
    					// NumberFormatException, which the catches below do not handle, so it
    					// leaves init unwrapped.
    					labelIndex.add(Integer.parseInt(line));
    				}
    			}
    			classificationLabelIndex = labelIndex;
    		}
    		if(featureList == null) {
    			List<String> features = new ArrayList<>();
                String featureListPath = MLFiles.getResourceDirPath()+File.separator+"signature_removal"+File.separator+"featureList.txt";
    			try (BufferedReader br = new BufferedReader(new FileReader(featureListPath))) {
    				String line = null;
    				while((line = br.readLine()) != null) {
    					features.add(line);
    				}
    			}
    			featureList = features;
    		}
    		if(immutablefeatureMap == null) {
    			Map<Integer, Map<Double, Integer>> featureMap = new HashMap<>();
                String featureMapPath = MLFiles.getResourceDirPath()+File.separator+"signature_removal"+File.separator+"featureMap.txt";
    			try (BufferedReader br = new BufferedReader(new FileReader(featureMapPath))) {
    				String line = null;
    				while((line = br.readLine()) != null) {
    					Map<Double, Integer> labelMap = new HashMap<>();
			            // Each line holds a feature position followed by space-separated
			            // value=label pairs, so "0 1.0=2 0.5=3" maps position 0 to {1.0→2, 0.5→3}.
			            // Values are parsed as doubles, which makes "1" and "1.0" the same key.
			            String[] splits = line.split(" ");
			            for(int i = 1; i< splits.length; i++) {
			            	String[] indexSplit = splits[i].split("=");
			            	labelMap.put(Double.parseDouble(indexSplit[0]), Integer.parseInt(indexSplit[1]));
			            }
			            featureMap.put(Integer.parseInt(splits[0]), labelMap);
    				}
    			}
    			immutablefeatureMap = featureMap;
    		}
    		if(outlookContent == null) {
    			List<String> outlookLines = new ArrayList<>();
                String outlookContentPath = MLFiles.getResourceDirPath()+File.separator+"signature_removal"+File.separator+"outlookHandler.txt";
    			File outlookContentFile = new File(outlookContentPath);
    			try (BufferedReader br = new BufferedReader(new FileReader(outlookContentFile))) {
    				String line = null;
    				while((line = br.readLine()) != null) {
    					// List.contains keeps the first copy of a repeated line and drops later
    					// copies, with a linear scan for each line read.
    					if(outlookLines.contains(line)) {
    						continue;
    					}
    					outlookLines.add(line);
    				}
    			}
    			outlookContent = outlookLines;
    		}
    	}
    	catch(IOException ioe)  {
    		// A missing or unreadable file becomes BAD_REQUEST with the IOException as cause;
    		// files already stored stay loaded.
    		throw new MLException(StatusCode.BAD_REQUEST, "Missing EmailZonerData files", ioe);
    	}catch(OrtException e) {
    		throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Error While Creating OrtSession", "Unable To Create OrtSession in SentimentTrio", e);
    	}
    }


    /**
     * get the OrtSession
     * @return ort session
     */
    public OrtSession getSession() {
    	// Read by SvmONNX's constructor; it is null until init finds the model file.
    	return EmailZonerData.ortSession;
    }
    
    /**
     * set the OrtSession
     * @param session
     */
    public void setSession(OrtSession session) {
    	// Writes the static field, so every instance sees the change, as does any SvmONNX built
    	// afterwards.
    	EmailZonerData.ortSession = session;
    }
    /**
     * get the OrtEnvironment 
     * @return environment
     */
    public OrtEnvironment getEnvironment() {
    	return EmailZonerData.environment;
    }
    
    /**
     * set the OrtEnvironment
     * @param env
     */
    public void setEnvironment(OrtEnvironment env) {
    	EmailZonerData.environment = env;
    }
    /**
     * get the Immutablefeaturemap
     * @return immutablefeaturemap
     */
    public Map<Integer, Map<Double, Integer>> getImmutablefeatureMap() {
        // Returns the HashMap that init loaded, so writes into it reach every reader.
        return EmailZonerData.immutablefeatureMap;
    }
    
    /**
     * set the Immutablefeaturemap
     * @param immutablefeatureMap
     */
    public void setImmutablefeatureMap(final Map<Integer, Map<Double, Integer>> immutablefeatureMap) {
        EmailZonerData.immutablefeatureMap = immutablefeatureMap;
    }

    /**
     * get the Featurelist
     * @return featurelist
     */
    public List<String> getFeatureList() {
        return EmailZonerData.featureList;
    }
   
    /**
     * set the Featurelist
     * @param featureList
     */
    public void setFeatureList(final List<String> featureList) {
        EmailZonerData.featureList = featureList;
    }
    /**
     * get the classification label
     * @return Classificationlabelindex
     */
    public List<Integer> getClassificationLabelIndex() {
        return EmailZonerData.classificationLabelIndex;
    }
    /**
     * get the Outlook content
     * @return outlookcontent
     */
    public List<String> getOutlookContent() {
        // Null until init has run; outlookHandling in SignatureRemovalExecutor reads it without
        // checking.
        return EmailZonerData.outlookContent;
    }
    /**
     * set the classificationLabel
     * @param classificationLabelIndex
     */
    public void setClassificationLabelIndex(final List<Integer> classificationLabelIndex) {
        EmailZonerData.classificationLabelIndex = classificationLabelIndex;
    }
}
