/*
 * Serializable summary of one unit within a plant: its id, name, work status and device count,
 * with the count held as a float.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;

public class SimpleUnit implements Serializable{
    private static final long serialVersionUID = 1L;
    public int unitId;
    public float deviceNums;
    public String name;
    public String workStatus;

    @Override
    public String toString() {
        return unitId+","+deviceNums+","+name;
    }
}
