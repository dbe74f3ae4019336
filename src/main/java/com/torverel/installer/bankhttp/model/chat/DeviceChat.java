package com.torverel.installer.bankhttp.model.chat;

import com.torverel.installer.bankhttp.model.MonitorData;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceChat implements Serializable {

    /**
     * names : ["输出有功功率","输出无功功率","输出功率因数"]
     * series : {"name":"名称","type":"column","data":[841.2200317382812,114.67401123046875,0.990000002504233],"color":["rgb(124,181,236)","#C0C0C0","#000080"]}
     * serieNo : group1
     * name : 图表1
     * colors : ["rgb(124,181,236)","#C0C0C0","#000080"]
     * isHasData : true
     * categories : ["输出有功功率","输出无功功率","输出功率因数"]
     * units : ["W","Var",""]
     */
    public String errorDesc;
    public String serieNo;
    public String name;
    public boolean isHasData;
    public String[] names;
    /**
     * name : 名称
     * type : column
     * data : [841.2200317382812,114.67401123046875,0.990000002504233]
     * color : ["rgb(124,181,236)","#C0C0C0","#000080"]
     */

    public Series series;
    public ArrayList<MonitorData> datas;
    public String[] colors;
    public String[] categories;
    public String[] units;

    @Override
    public String toString() {
        return isHasData + "," + colors[0] + "," + series;
    }

}
