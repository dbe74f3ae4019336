/*
 * Serializable chart description. colors, units and categories start as one-element arrays holding
 * an empty string, and series starts as an empty Series, so toString can read colors[0] on a new
 * instance.
 */
package com.torverel.installer.bankhttp.model.chat;

import java.io.Serializable;

public class Chart implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 是否有数据
     */
    public boolean isHasData;
    /**
     * 图表颜色
     */
    public String[] colors = { "" };

    /**
     * 图表单位
     */
    public String[] units = { "" };

    /**
     * X轴坐标
     */
    public String[] categories = { "" };
    /**
     * Y轴坐标
     */
    public Series series = new Series();

    public String errorDesc;
    public String name;
    public String serieNo;
    public String[] names;

    @Override
    public String toString() {
        return isHasData + "," + colors[0] + "," + series;
    }

}
