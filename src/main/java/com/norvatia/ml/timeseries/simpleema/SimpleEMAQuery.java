/*
 * Answers a query by loading the stored model for the key and returning its saved average, with
 * nothing recomputed. The model and its properties are fetched from storage, the algorithm is
 * checked against the key, and the archive is unzipped into the model folder. Only then is the
 * model read back with Kryo and its average copied into a QueryResult.
 */
package com.norvatia.ml.timeseries.simpleema;

import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.query.Query;
import com.norvatia.ml.wrapper.api.query.QueryParameters;
import com.norvatia.ml.wrapper.api.query.QueryResponse;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.storage.FileStorageHandler;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.KryoWrapper;

import java.io.File;

public class SimpleEMAQuery extends Query {
    @Override
    protected QueryResponse queryModel(QueryParameters queryParameters, AlgorithmParameters algoParams, Storage storage) throws MLException {
        String modelId = queryParameters.getModelKey().getModelId();
        String zuid=queryParameters.getModelKey().getZUID();
        FileStorageHandler storageImplementation = FileStorageHandler.getImplementation();
        // The model is fetched first, so that the zip exists locally before it is unzipped.
        storageImplementation.fetchModel(modelId,zuid);
        storageImplementation.fetchProperty(modelId,zuid);
        checkAlgorithmMisMatch(queryParameters.getModelKey());
        FileUtils.unzipFolder(MLFiles.getModelZipPath(modelId), MLFiles.getModelFolderPath(modelId) + File.separator + "model");
        // Reads the file the trainer writes at this same path.
        SimpleEMAModel model= (SimpleEMAModel) KryoWrapper.fileToObject(MLFiles.getSimpleEMAModelPath(modelId),SimpleEMAModel.class);
       return new QueryResult().setEma(model.getEma());

    }
}
