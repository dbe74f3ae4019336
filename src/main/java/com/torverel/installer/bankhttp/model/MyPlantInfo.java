/*
 * Serializable holder for one device of a plant, with public fields only. Energy values are
 * doubles with separate unit strings.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;

/**
 * One entry of devices[] in PlantDevicesV2.
 */
public class MyPlantInfo implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	public int pid;
	public int deviceId;
	public String deviceName;
	public String deviceModel;
	public String deviceType;
	public int workStatus;
	public String address;
	public String displayField;
	public String pic;
	public String lastUpdatedTime;
	public boolean hasFault;
	public double dayEnergy;
	public String dayEnergyUnit;
	public double totalEnergy;
	public String totalEnergyUnit;
}
