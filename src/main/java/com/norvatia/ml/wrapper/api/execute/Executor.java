/*
 * Every run takes two steps: execute calls preExecutorProcess, then executeAlgorithm, with the
 * same data, parameters and model type. If the first step throws an MLException, the second never
 * runs.
 */
package com.norvatia.ml.wrapper.api.execute;

import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.Data;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.exception.MLException;

/**
 * Base of an algorithm that runs on its data directly, with no stored model.
 */
public abstract class Executor {

	/**
	 * The parameters may be null, as the emoji job passes them for model types other than
	 * sentiment-trio.
	 */
	public QueryResponse execute(Data data, AlgorithmParameters algorithmParameters, String modelType) throws MLException {
		preExecutorProcess(data, algorithmParameters, modelType);
		return executeAlgorithm(data, algorithmParameters, modelType);
	}

	protected abstract QueryResponse executeAlgorithm(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException;

	protected abstract void preExecutorProcess(Data data, AlgorithmParameters algorithmParameters, String modelType)
			throws MLException;
}
