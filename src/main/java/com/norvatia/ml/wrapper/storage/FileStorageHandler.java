/*
 * Copies each model's local files to and from a store folder that is keyed by user and model.
 * storedFile keeps only a local path's file name, so model.zip and model.properties have the same
 * names on both sides. copy checks the source, creates the target's folders and overwrites any
 * existing file. fetchModel and fetchProperty each bring one file into the local model folder,
 * while persistModel sends both. getImplementation hands out one shared instance that holds no
 * state.
 */
package com.norvatia.ml.wrapper.storage;

import com.norvatia.ml.wrapper.api.Storage;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.zoho.conf.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stores each user's models in a folder: the setting ml.store.dir, by default ml-store in the
 * temporary folder, holds zuid/modelId/ with the model's model.zip and model.properties.
 */
public class FileStorageHandler implements Storage {

	private static final FileStorageHandler INSTANCE = new FileStorageHandler();

	public static FileStorageHandler getImplementation() {
		return INSTANCE;
	}

	/**
	 * The setting is read on every call. The user id comes before the model id, so the same model
	 * id under another user maps to a different file: for zuid u1 and model ema1, a local
	 * …/ema1/model.zip maps to <storeDir>/u1/ema1/model.zip.
	 */
	private static Path storedFile(String modelId, String zuid, String localPath) {
		String storeDir = Configuration.getString("ml.store.dir", System.getProperty("java.io.tmpdir") + File.separator + "ml-store");
		return Paths.get(storeDir, zuid, modelId, new File(localPath).getName());
	}

	private static void copy(Path from, Path to) throws MLException {
		// A missing source means an unknown model or owner, so it is reported as BAD_REQUEST. In
		// both directions, from's parent is the modelId folder, which is the name the message
		// shows.
		if (!Files.isRegularFile(from)) {
			throw new MLException(StatusCode.BAD_REQUEST, "Model not found: " + from.getParent().getFileName(), null);
		}
		try {
			// The target's folders may not exist yet, for example on a first fetch into a fresh
			// local folder or a first persist for a user.
			Files.createDirectories(to.getParent());
			Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MLException(StatusCode.INTERNAL_SERVER_ERROR, "Unable to copy " + from + " to " + to, e);
		}
	}

	@Override
	public void fetchModel(String modelId, String zuid) throws MLException {
		String zipPath = MLFiles.getModelZipPath(modelId);
		copy(storedFile(modelId, zuid, zipPath), Paths.get(zipPath));
	}

	@Override
	public void fetchProperty(String modelId, String zuid) throws MLException {
		String propertyPath = MLFiles.getModelPropertyPath(modelId);
		copy(storedFile(modelId, zuid, propertyPath), Paths.get(propertyPath));
	}

	@Override
	public void persistModel(String modelId, String zuid) throws MLException {
		// The zip is copied first. If it is missing, the exception stops the loop and the property
		// file is not copied.
		for (String localPath : new String[] { MLFiles.getModelZipPath(modelId), MLFiles.getModelPropertyPath(modelId) }) {
			copy(Paths.get(localPath), storedFile(modelId, zuid, localPath));
		}
	}
}
