/*
 * Serializable short plant entry that holds its power and energy figures as strings, where
 * PlantUnit uses doubles.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;

public class SimplePlant implements Serializable{
    private static final long serialVersionUID = 1L;

    public int id;

    public String name;

    public String power;

    public String fullpic;
    
    public String totalEnergy; //总量
    
    public String todayEnergy; //今天发电量
    
    @Override
    public String toString() {
    	return id+","+name+","+todayEnergy+","+power+","+totalEnergy;
    }
    
}
