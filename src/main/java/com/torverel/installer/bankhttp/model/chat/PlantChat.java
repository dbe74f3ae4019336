/*
 * Serializable chart data: a name, a has-data flag, an error text, a series number and string
 * arrays for names, colors, units, categories and values. toString shows only the name, the flag
 * and the series number.
 */
package com.torverel.installer.bankhttp.model.chat;

import java.io.Serializable;

/**
 * Plant chart (older parsers).
 */
public class PlantChat implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public boolean isHasData;
    public String errorDesc;
    public String serieNo;
    public String[] names;
    public String[] colors;
    public String[] units;
    public String[] categories;
    public String[] data;

    @Override
    public String toString() {
        return name + "," + isHasData + "," + serieNo;
    }
}
