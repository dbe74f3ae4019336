/*
 * Holds one device found by a simple-config run: DeviceInfo keeps its name, IP, MAC, image and two
 * flags through setters, and of these only the name and IP can be read back.
 */
package com.fenritor.simpleconfig_wizard;

import android.graphics.Bitmap;

/**
 * Devices reported by a simple-config run.
 */
public class ConfigurationDevice {

	public static class DeviceInfo {
		private int aliveFlag;
		private String name;
		private String IP;
		private String macAdrress;
		private Bitmap img;
		private boolean connectedflag;

		public void setaliveFlag(int aliveFlag) {
			this.aliveFlag = aliveFlag;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setIP(String IP) {
			this.IP = IP;
		}

		public String getIP() {
			return IP;
		}

		public void setmacAdrress(String macAdrress) {
			this.macAdrress = macAdrress;
		}

		public void setimg(Bitmap img) {
			this.img = img;
		}

		public void setconnectedflag(boolean connectedflag) {
			this.connectedflag = connectedflag;
		}
	}
}
