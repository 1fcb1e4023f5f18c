package com.norvatia.ml.wrapper.api.train;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.algorithm.AlgorithmParameters;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.storage.FileStorageHandler;
import com.norvatia.ml.wrapper.util.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Base of an algorithm that trains a model and stores it. An algorithm is named by its package, so
 * its trainer and its query share the name.
 */
public abstract class Trainer {

	private static final String ALGORITHM = "algorithm";

	/**
	 * Writes the model under the model folder's model/, records the algorithm beside it, zips
	 * model/ into model.zip and stores it for the model key.
	 */
	public JSONObject train(TrainerParameters trainerParameters, AlgorithmParameters algorithmParameters) throws MLException {
		ModelKey modelKey = trainerParameters.getModelKey();
		String modelId = modelKey.getModelId();
		new File(MLFiles.getModelFolderPath(modelId), "model").mkdirs();
		JSONObject response = createModel(trainerParameters, algorithmParameters);
		Properties properties = new Properties();
		properties.setProperty(ALGORITHM, getClass().getPackageName());
		try (Writer writer = new FileWriter(MLFiles.getModelPropertyPath(modelId))) {
			properties.store(writer, null);
		} catch (IOException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Unable to write the model's property file", e);
		}
		FileUtils.zipFolder(MLFiles.getModelFolderPath(modelId) + File.separator + "model", MLFiles.getModelZipPath(modelId));
		FileStorageHandler.getImplementation().persistModel(modelId, modelKey.getZUID());
		return response;
	}

	protected abstract JSONObject createModel(TrainerParameters trainingParameters, AlgorithmParameters algorithmParameters)
			throws MLException;

	public abstract JSONObject update(TrainerParameters updateParams, AlgorithmParameters algorithmParams,
			UpdateType updateType, Storage storage) throws MLException;

	protected void checkAlgorithmMisMatch(ModelKey modelKey) throws MLException {
		checkAlgorithmMisMatch(modelKey, getClass().getPackageName());
	}

	/**
	 * Refuses a model, fetched into its model folder, that another algorithm trained.
	 */
	public static void checkAlgorithmMisMatch(ModelKey modelKey, String algorithm) throws MLException {
		Properties properties = new Properties();
		try (Reader reader = new FileReader(MLFiles.getModelPropertyPath(modelKey.getModelId()))) {
			properties.load(reader);
		} catch (IOException e) {
			throw new MLException(StatusCode.BAD_REQUEST, "Model property file missing", e);
		}
		if (!algorithm.equals(properties.getProperty(ALGORITHM))) {
			throw new MLException(StatusCode.BAD_REQUEST, "Model " + modelKey.getModelId() + " was trained by another algorithm", null);
		}
	}
}
