/*
 * Groups SimpleDevice entries under one type string; devices is not initialized and stays null
 * until it is set.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TypeDevice implements Serializable{
	public String type;
	public ArrayList<SimpleDevice> devices;

	@Override
	public String toString() {
		return type+","+devices;
	}
}
