package com.torverel.installer.bankhttp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Devices of a plant unit: Gson fills units from UnitDevices, getPlantDevices fills myunits.
 */
public class UnitDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	public int unitId;
	public String name;
	public List<MyPlantInfo> myunits = new ArrayList<MyPlantInfo>();
	public ArrayList<TypeDevice> units;

	@Override
	public String toString() {
		return unitId + "," + name + "," + units;
	}
}
