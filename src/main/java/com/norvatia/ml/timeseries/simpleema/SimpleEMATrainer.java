/*
 * Builds and refreshes stored average models. createModel reads the data as doubles, averages it
 * over the given or default window, and writes the model with its window through Kryo. update
 * fetches and unzips the stored model, then continues its average over the new values. It uses the
 * given window or else the stored one, then rewrites, rezips and persists the model.
 */
package com.norvatia.ml.timeseries.simpleema;

import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.api.data.FormatFlexibleData;
import com.norvatia.ml.wrapper.api.train.Trainer;
import com.norvatia.ml.wrapper.api.train.TrainerParameters;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.storage.FileStorageHandler;
import com.norvatia.ml.wrapper.util.FileUtils;
import com.norvatia.ml.wrapper.util.KryoWrapper;
import com.norvatia.ml.wrapper.util.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SimpleEMATrainer extends Trainer {

	@Override
	protected JSONObject createModel(TrainerParameters trainingParameters, AlgorithmParameters algorithmParameters) throws MLException {
		FormatFlexibleData data= (FormatFlexibleData)trainingParameters.getData();
		SimpleEMAParameters parameters= (SimpleEMAParameters) algorithmParameters;
		String modelId = trainingParameters.getModelKey().getModelId();
		List<Double> dataList= Utils.asDoubleList(data.getList());
		// A window in the request wins; otherwise DEFAULT_WINDOW, 10, applies, which gives a
		// weight of 2/11.
		int window= parameters.getWindow()!=null? parameters.getWindow():SimpleEMAParameters.DEFAULT_WINDOW;
		SimpleEMA simpleEMA=new SimpleEMA(window);
		// The window is stored with the model, for an update that gives none.
		SimpleEMAModel model =simpleEMA.calculateEMA(dataList).setWindow(window);
		KryoWrapper.objectToFile(MLFiles.getSimpleEMAModelPath(modelId),model);
		// The result is the model file written above; the returned JSON is empty.
		return new JSONObject();
}

	@Override
	public JSONObject update(TrainerParameters updateParams, AlgorithmParameters algorithmParams,
			UpdateType updateType, Storage storage) throws MLException {
		FormatFlexibleData data= (FormatFlexibleData)updateParams.getData();
		SimpleEMAParameters parameters= (SimpleEMAParameters) algorithmParams;
		List<Double> updateList= Utils.asDoubleList(data.getList());
		
		String modelId = updateParams.getModelKey().getModelId();
		String zuid = updateParams.getModelKey().getZUID();
		
        FileStorageHandler fileStorage = FileStorageHandler.getImplementation();
        // Fetch, check and unzip run in the same order as in the query path, so the model file
        // exists before it is read below.
        fileStorage.fetchModel(modelId, zuid);
        fileStorage.fetchProperty(modelId, zuid);

        checkAlgorithmMisMatch(updateParams.getModelKey());
        FileUtils.unzipFolder(MLFiles.getModelZipPath(modelId), MLFiles.getModelFolderPath(modelId) + File.separator + "model");


		SimpleEMAModel model=(SimpleEMAModel) KryoWrapper.fileToObject(MLFiles.getSimpleEMAModelPath(modelId),SimpleEMAModel.class);

		// With a stored window of 10 and none in the request, the weight stays 2/11; a request
		// window of 4 switches it to 2/5, and that window is stored for later updates.
		int updateWindow= parameters.getWindow()!=null? parameters.getWindow():model.getWindow();

		SimpleEMA simpleEMA=new SimpleEMA(updateWindow);
		// The stored average seeds updateEMA, so each new value is folded in on top of it, with no
		// restart from the first value.
		SimpleEMAModel updateModel=simpleEMA.updateEMA(model.getEma(),updateList).setWindow(updateWindow);

        KryoWrapper.objectToFile(MLFiles.getSimpleEMAModelPath(modelId), updateModel);

        // The folder is rezipped after the write and then handed to persistModel.
        FileUtils.zipFolder(MLFiles.getModelFolderPath(modelId) + File.separator + "model", MLFiles.getModelFolderPath(modelId) + File.separator + "model.zip");

        fileStorage.persistModel(modelId, zuid);

        // Reports the window actually used, which is the stored one when the request gave none.
        return new JSONObject()
					.put("modelId",modelId)
					.put("message","Model Updated")
					.put("window",updateWindow);
		}


}
