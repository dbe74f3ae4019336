package com.torverel.installer.bankhttp.model;

/**
 * Plant summary. readPlantInfoData reads every declared field from the JSON key of the same name, so it has no other fields.
 */
public class PlantInfo {
	public int pId;
	public String name;
	public String pic;
	public double todayEnergy;
	public double designPower;
	public double totalEnergy;
}
