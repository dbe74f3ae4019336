/*
 * Serializable reading for one monitored quantity, keyed by monitorCode, with its value, name and
 * flag fields held as strings.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;

/**
 * 设备状态监控数据
 */
public class MonitorData implements Serializable{
	public int monitorCode;
	public String monitorValue;
	public String monitorName;
	public String isEmpty;
	public String hasChart;

	@Override
	public String toString() {
		return monitorCode+","+isEmpty+","+monitorName;
	}
}
