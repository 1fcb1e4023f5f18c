package com.norvatia.ml.nlp.fasttext;

import java.util.Arrays;
import java.util.List;

public class FasttextConstants {

	/**
	 * What a training makes, with the fastText command that makes it.
	 */
	public enum FTModules {
		CLASSIFICATION("supervised"),
		WORD_EMBEDDING("skipgram");

		private final String module;

		FTModules(String module) {
			this.module = module;
		}

		public String getModule() {
			return module;
		}
	}

	/**
	 * The files a training writes beside its output path.
	 */
	public enum FTFileOutputs {
		BIN(".bin"),
		VEC(".vec");

		private final String format;

		FTFileOutputs(String format) {
			this.format = format;
		}

		public String getFormat() {
			return format;
		}
	}

	/**
	 * The JSON keys whose values, in this order, make a query's text.
	 */
	public enum FTModelType {
		TEXT("text"),
		EMAIL("subject", "content");

		private final List<String> keys;

		FTModelType(String... keys) {
			this.keys = Arrays.asList(keys);
		}

		public List<String> getKeys() {
			return keys;
		}
	}
}
