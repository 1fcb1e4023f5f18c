package com.norvatia.ml.wrapper.api;

/**
 * How an update treats the stored model: new values are added to what it has learnt.
 */
public enum UpdateType {
	APPEND
}
