/*
 * query takes the storage from FileStorageHandler and hands it to the subclass's queryModel.
 * checkAlgorithmMisMatch compares the subclass's package with the algorithm that Trainer.train
 * recorded. A query therefore only accepts models trained in its own package.
 */
package com.norvatia.ml.wrapper.api.query;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.train.Trainer;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.storage.FileStorageHandler;

/**
 * Base of the query of a stored model.
 */
public abstract class Query {

	public QueryResponse query(QueryParameters queryParameters, AlgorithmParameters algoParams) throws MLException {
		// The storage is fixed here, so callers of query cannot pass another implementation.
		return queryModel(queryParameters, algoParams, FileStorageHandler.getImplementation());
	}

	protected abstract QueryResponse queryModel(QueryParameters queryParameters, AlgorithmParameters algoParams,
			Storage storage) throws MLException;

	protected void checkAlgorithmMisMatch(ModelKey modelKey) throws MLException {
		// getClass() is the runtime subclass, so its package is compared. The property file is
		// read from the local model folder, so it must be there before this call.
		Trainer.checkAlgorithmMisMatch(modelKey, getClass().getPackageName());
	}
}
