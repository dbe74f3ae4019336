/*
 * Holds an error code and message. toString joins them with a comma, so code 5 with message "bad"
 * gives "5,bad".
 */
package com.torverel.installer.bankhttp.model;

/**
 * Error answer of the cloud (code, desc).
 */
public class ErrMessage {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return code + "," + message;
	}
}
