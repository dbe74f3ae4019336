/*
 * Holds one chart series, its values kept as strings along with max and min bounds; Chart and
 * DeviceChat each hold one as their series.
 */
package com.torverel.installer.bankhttp.model.chat;

import java.io.Serializable;

public class Series implements Serializable {

    /**
     * name : 名称
     * type : column
     * data : [平均效率,平均负载率,平均功率因素]
     * color : ["rgb(124,181,236)","#C0C0C0","#000080"]
     */

    public String name;
    public String type;
    public String yAxis;
    public String[] data;
    public double max;
    public double min;

    public String color;
    @Override
    public String toString() {
        return name+","+type+","+data;
    }
}
