/*
 * Serializable record of one device's identity, status and fault fields, plus lists of display
 * items and monitor readings.
 */
package com.torverel.installer.bankhttp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceInfo1 implements Serializable {
	public int deviceId;
	public String deviceModel;
	public String deviceName;
	public String deviceTypeCode;
	public String deviceType;
	public String workStatus;
	public String address;
	public String faultCode;
	public String hasChart;
	public String faultdata1;
	public String faultdata2;
	public String lastUpdateTime;
	/**
	 * Both lists start empty, so callers can add to them without a null check unless the field is
	 * reassigned.
	 */
	public ArrayList<InfoItem> displayField = new ArrayList<InfoItem>();
	public ArrayList<MonitorData> datas =  new ArrayList<MonitorData>();

	@Override
	public String toString() {
		// The output ends with the datas list, rendered through each MonitorData's toString.
		return deviceId+","+deviceType+","+address+"============"+datas;
	}
}
