package com.norvatia.ml.wrapper.exception;

/**
 * Checked failure of an algorithm, carrying the status the host reports for it.
 */
public class MLException extends Exception {

	private static final long serialVersionUID = 1L;

	private final StatusCode statusCode;

	public MLException(StatusCode statusCode, String message, Throwable cause) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	/**
	 * The detail, such as the failing step, follows the message in brackets.
	 */
	public MLException(StatusCode statusCode, String message, String detail, Throwable cause) {
		this(statusCode, message + " (" + detail + ")", cause);
	}

	public MLException(String message, Throwable cause) {
		this(StatusCode.INTERNAL_SERVER_ERROR, message, cause);
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}
}
