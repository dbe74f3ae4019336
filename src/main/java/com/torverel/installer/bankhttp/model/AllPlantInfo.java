/*
 * Holds a user's totals across all plants, each value a string with its own unit string, plus the
 * per-plant list. toString joins only userId, totalEnergy, its unit and the list.
 */
package com.torverel.installer.bankhttp.model;

import java.util.List;

/**
 * Totals over all plants of a user.
 */
public class AllPlantInfo {
	public String userId;
	public String username;
	public String totalEnergy;
	public String totalEnergyUnit;
	public String todayEnergy;
	public String todayEnergyUnit;
	public String power;
	public String powerUnit;
	public String co2Reduction;
	public String co2ReductionUnit;
	public List<PlantInfo> plantInfo;

	@Override
	public String toString() {
		return userId + "," + totalEnergy + "," + totalEnergyUnit + "," + plantInfo;
	}
}
