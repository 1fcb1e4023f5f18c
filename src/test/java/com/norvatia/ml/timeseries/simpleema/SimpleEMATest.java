/*
 * Tests SimpleEMA end to end through the trainer, the query and FileStorageHandler, with the model
 * and store folders set to a temporary folder before any test. Training saves a model under a user
 * and a model id. An update appends values and reports the window, and a query returns the current
 * ema. Values may be numbers or numeric strings. An unknown model, another user's model, a model
 * of another algorithm and an unknown parameter are all bad requests.
 */
package com.norvatia.ml.timeseries.simpleema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvatia.ml.wrapper.api.ModelKey;
import com.norvatia.ml.wrapper.api.UpdateType;
import com.norvatia.ml.wrapper.api.data.FormatFlexibleData;
import com.norvatia.ml.wrapper.api.query.QueryParameters;
import com.norvatia.ml.wrapper.api.train.TrainerParameters;
import com.norvatia.ml.wrapper.conf.MLFiles;
import com.norvatia.ml.wrapper.exception.MLException;
import com.norvatia.ml.wrapper.exception.StatusCode;
import com.norvatia.ml.wrapper.storage.FileStorageHandler;

import java.io.FileWriter;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleEMATest {

	@TempDir
	static Path dir;

	private static final SimpleEMAParameters WINDOW_3 = new SimpleEMAParameters().setWindow(3);

	@BeforeAll
	static void folders() {
		// The system properties stay set for the whole JVM.
		System.setProperty("ml.model.dir", dir.resolve("models").toString());
		System.setProperty("ml.store.dir", dir.resolve("store").toString());
	}

	private static double query(ModelKey modelKey) throws MLException {
		// Queries always use window 3 and read the ema of the first result.
		return new SimpleEMAQuery().query(new QueryParameters(modelKey), WINDOW_3).toJSON().getJSONObject(0).getDouble("ema");
	}

	@Test
	void trainQueryAndUpdate() throws Exception {
		ModelKey modelKey = new ModelKey("u1", "ema1");
		new SimpleEMATrainer().train(new TrainerParameters(new FormatFlexibleData(new JSONArray("[1, 2, 3, 4, 5]")), modelKey),
				new SimpleEMAParameters(new JSONObject().put("window", "3")));
		// Smoothing of 2/(3+1) = 0.5, seeded with the first value, gives 1, 1.5, 2.25, 3.125,
		// 4.0625. Appending 6 and 7 gives 5.03125 and then 6.015625.
		assertEquals(4.0625, query(modelKey));
		JSONObject updated = new SimpleEMATrainer().update(new TrainerParameters(new FormatFlexibleData(new JSONArray("[\"6\", 7]")), modelKey),
				WINDOW_3, UpdateType.APPEND, FileStorageHandler.getImplementation());
		// The update's exact reply names the model id and the window in use.
		assertEquals("{\"modelId\":\"ema1\",\"window\":3,\"message\":\"Model Updated\"}", updated.toString());
		assertEquals(6.015625, query(modelKey));
	}

	@Test
	void updateWithoutWindowUsesTheStoredOne() throws Exception {
		ModelKey modelKey = new ModelKey("u1", "ema5");
		new SimpleEMATrainer().train(new TrainerParameters(new FormatFlexibleData(new JSONArray("[1, 2, 3]")), modelKey),
				new SimpleEMAParameters(new JSONObject().put("window", "5")));
		// Each update without a window must report the stored window of 5. At 1/3 smoothing, [1,
		// 2, 3] gives 17/9, and two appends of 4 give 70/27 and then 248/81.
		for (int i = 0; i < 2; i++) {
			JSONObject updated = new SimpleEMATrainer().update(new TrainerParameters(new FormatFlexibleData(new JSONArray("[4]")), modelKey),
					new SimpleEMAParameters(new JSONObject()), UpdateType.APPEND, FileStorageHandler.getImplementation());
			assertEquals(5, updated.getInt("window"));
		}
		assertEquals(248.0 / 81, query(modelKey), 1e-9);
	}

	@Test
	void unknownModelOrOwnerIsBadRequest() throws Exception {
		// A model that was never trained has no stored file, so the fetch fails as BAD_REQUEST.
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class, () -> query(new ModelKey("u1", "never-trained"))).getStatusCode());
		ModelKey modelKey = new ModelKey("u2", "ema2");
		new SimpleEMATrainer().train(new TrainerParameters(new FormatFlexibleData(new JSONArray("[1]")), modelKey), WINDOW_3);
		// The same model id under another user finds nothing.
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class, () -> query(new ModelKey("u3", "ema2"))).getStatusCode());
	}

	@Test
	void modelOfAnotherAlgorithmIsRefused() throws Exception {
		ModelKey modelKey = new ModelKey("u1", "other");
		new SimpleEMATrainer().train(new TrainerParameters(new FormatFlexibleData(new JSONArray("[1]")), modelKey), WINDOW_3);
		// Overwrites the local properties with another algorithm and persists them, so the query
		// fetches the foreign properties.
		try (FileWriter writer = new FileWriter(MLFiles.getModelPropertyPath("other"))) {
			writer.write("algorithm=com.norvatia.ml.other\n");
		}
		FileStorageHandler.getImplementation().persistModel("other", "u1");
		MLException refused = assertThrows(MLException.class, () -> query(modelKey));
		assertEquals(StatusCode.BAD_REQUEST, refused.getStatusCode());
	}

	@Test
	void unknownParameterIsBadRequest() {
		// An unknown key such as span is rejected when the parameters are built.
		assertEquals(StatusCode.BAD_REQUEST, assertThrows(MLException.class,
				() -> new SimpleEMAParameters(new JSONObject().put("span", "3"))).getStatusCode());
	}
}
