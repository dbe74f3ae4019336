/*
 * Serializable summary of one power plant, read and written either through its public fields or
 * through the matching getters and setters. Each energy, power, CO2 and revenue figure is a double
 * paired with a separate unit string, so showing a value needs both fields. The plant's units are
 * held as a list of SimpleUnit entries.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PlantUnit implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int plantId;
	public String name;//电站名
	public double totalEnergy;//总发电量
	public String powerUnit; //功率单位
	public double power;//当前功率
	public String totalEnergyUnit;//总发电量单位
	public double todayEnergy;//日发电量
	public String todayEnergyUnit;//日发电量单位
	public double co2Reduction;//CO2减排
	public String co2ReductionUnit;//CO2减排单位
	public double revenue;//收益
	public String revenueUnit;//收益单位
	public String pic;//图标
	public int errorcount;//警告数
	public String city;//城市
	public String country;//国家
	/**
	 * Not initialized here, so it stays null until setUnits or a direct assignment fills it.
	 */
	public ArrayList<SimpleUnit> units;


	public int getPlantId() {
		return plantId;
	}
	public void setPlantId(int plantId) {
		this.plantId = plantId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getTotalEnergy() {
		return totalEnergy;
	}
	public void setTotalEnergy(double totalEnergy) {
		this.totalEnergy = totalEnergy;
	}
	public double getTodayEnergy() {
		return todayEnergy;
	}
	public void setTodayEnergy(double todayEnergy) {
		this.todayEnergy = todayEnergy;
	}
	public double getPower() {
		return power;
	}
	public void setPower(double power) {
		this.power = power;
	}
	public double getCo2Reduction() {
		return co2Reduction;
	}
	public void setCo2Reduction(double co2Reduction) {
		this.co2Reduction = co2Reduction;
	}
	public double getRevenue() {
		return revenue;
	}
	public void setRevenue(double revenue) {
		this.revenue = revenue;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTotalEnergyUnit() {
		return totalEnergyUnit;
	}
	public void setTotalEnergyUnit(String totalEnergyUnit) {
		this.totalEnergyUnit = totalEnergyUnit;
	}
	public String getPowerUnit() {
		return powerUnit;
	}
	public void setPowerUnit(String powerUnit) {
		this.powerUnit = powerUnit;
	}
	public String getTodayEnergyUnit() {
		return todayEnergyUnit;
	}
	public void setTodayEnergyUnit(String todayEnergyUnit) {
		this.todayEnergyUnit = todayEnergyUnit;
	}

	public String getCo2ReductionUnit() {
		return co2ReductionUnit;
	}
	public void setCo2ReductionUnit(String co2ReductionUnit) {
		this.co2ReductionUnit = co2ReductionUnit;
	}

	public String getRevenueUnit() {
		return revenueUnit;
	}
	public void setRevenueUnit(String revenueUnit) {
		this.revenueUnit = revenueUnit;
	}
	public int getErrorcount() {
		return errorcount;
	}
	public void setErrorcount(int errorcount) {
		this.errorcount = errorcount;
	}

	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public ArrayList<SimpleUnit> getUnits() {
		return units;
	}
	/**
	 * Keeps the passed reference rather than a copy.
	 */
	public void setUnits(ArrayList<SimpleUnit> units) {
		this.units = units;
	}

	@Override
	public String toString() {
		// Includes the units list through SimpleUnit.toString, or "null" when the list is unset.
		return plantId+","+totalEnergy+","+totalEnergyUnit+","+country+","+units;
	}
}
