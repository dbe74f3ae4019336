package com.torverel.installer.activity.tabs;

/**
 * Told by SwitchLayout which page is current after a swipe or a snap.
 */
public interface OnViewChangeListener {
	void onViewChange(int view);
}
