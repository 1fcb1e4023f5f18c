/*
 * Answers language-detection queries: the constructor loads the detection models once through
 * JLanguageDetection.init, then executeAlgorithm reads each string from the SimpleQueryData, gets
 * up to 10 language probabilities for it, and returns them in a QueryResult as one JSON object per
 * string, kept in input order.
 */
package com.norvatia.ml.algo.jlanguagedetection;

import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.api.data.SimpleQueryData;
import com.norvatia.ml.wrapper.api.execute.Executor;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Language detection using FastText supervised classifier model
 */
public class JLPExecutor extends Executor {

	/**
	 * Initialization
	 * @throws MLException - raised during initialization of JLanguageDetection
	 */
    public JLPExecutor() throws MLException {
    	// If loading fails, the MLException propagates and no executor is built.
    	JLanguageDetection.init();
    }
    
    @Override
    protected QueryResponse executeAlgorithm(Data data, AlgorithmParameters algorithmParameters, String modelType) throws MLException {
        // Any other Data type fails here with ClassCastException.
        SimpleQueryData queryData = (SimpleQueryData) data;
        List<String> queryList = queryData.getList();
        JSONArray response = new JSONArray();
        for (String queryValue : queryList) {
        	JSONObject result = new JSONObject();
        	result.put("queryValue",queryValue);
        	// The two-argument call skips preprocessing; an invalid string throws MLException and
        	// aborts the whole batch.
        	result.put("predictionProbabilities",JLanguageDetection.predictLanguage(queryValue, 10));
            response.put(result);
        }
        QueryResult queryResult = new QueryResult();
        queryResult.setResponse(response);
        return queryResult;
    }

	@Override
	protected void preExecutorProcess(Data data, AlgorithmParameters algorithmParameters, String modelType) throws MLException {
	}
}
