/*
 * Serializable holder of a single device id.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;

public class SimpleDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	public int deviceId;

	@Override
	public String toString() {
		// Concatenating with "" turns the int into text, for example 12 gives "12".
		return deviceId + "";
	}
}
