/*
 * Holds one fault record: a numeric id and error code plus a short and a detailed description.
 * There is no validation, so unset ints read 0 and unset strings read null.
 */
package com.torverel.installer.bankhttp.model;

/**
 * Latest fault of an inverter (DeviceLatestFault).
 */
public class FaultInfo {
	private int id;
	private int errorCode;
	private String desc;
	private String detailDesc;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getDetailDesc() {
		return detailDesc;
	}
	public void setDetailDesc(String detailDesc) {
		this.detailDesc = detailDesc;
	}
}
