package com.fenritor.simpleconfig_wizard;

/**
 * Keeps the key (the phone's Wi-Fi MAC) under which configuration profiles are kept.
 */
public class FileOps {
	private String key;

	public void SetKey(String key) {
		this.key = key;
	}
}
