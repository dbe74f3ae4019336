/*
 * Holds one account's summary: the list of its plants plus totals for energy, power, revenue and
 * CO2 reduction, with each number paired with a separate unit string. It is Serializable so it can
 * be passed or stored whole.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserPlant implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * 当前用户账号下所有电站
     */
    public ArrayList<SimplePlant> plantList = new ArrayList<SimplePlant>();

    /**
     * warnNums : 1
     * families : 1
     * co2Reduction : 0.0
     * totalEnergyUnit : kWh
     * todayEnergy : 0.0
     * power : 0.0
     * totalEnergy : 0.0
     * userId : 115189
     * isHYUser : false
     * revenueUnit : ￥
     * revenue : 0.0
     * todayEnergyUnit : kWh
     * powerUnit : W
     * co2ReductionUnit : KG
     * hasFault : false
     */

    public int warnNums;
    public String families;
    public double co2Reduction;
    public String totalEnergyUnit;
    public double todayEnergy;
    public double power;
    public double totalEnergy;
    public int userId;
    public boolean isHYUser;
    public String revenueUnit;
    public double revenue;
    public String todayEnergyUnit;
    public String powerUnit;
    public String co2ReductionUnit;
    public boolean hasFault;

    public String username;
    @Override
    public String toString() {
        // Prints only the id, the total energy and its unit, such as 115189,0.0,kWh.
        return userId+","+totalEnergy+","+totalEnergyUnit;
    }

}
