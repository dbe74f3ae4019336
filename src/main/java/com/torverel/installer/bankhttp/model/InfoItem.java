/*
 * Holds a name, value and unit. toString joins them with commas, so a null field prints as "null".
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;

/**
 * One entry of displayField[] in deviceinfov2.
 */
public class InfoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String value;
	public String unit;

	@Override
	public String toString() {
		return name + "," + value + "," + unit;
	}
}
