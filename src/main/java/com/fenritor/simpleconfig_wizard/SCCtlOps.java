package com.fenritor.simpleconfig_wizard;

/**
 * State of the current simple-config run: the router the devices are sent to.
 */
public class SCCtlOps {
	public static String ConnectedSSID = null;
	public static String ConnectedPasswd = null;
	/** True when the router needs no password, so none is sent. */
	public static boolean IsOpenNetwork = false;

	public static void rtk_sc_control_reset() {
		ConnectedSSID = null;
		ConnectedPasswd = null;
		IsOpenNetwork = false;
	}
}
