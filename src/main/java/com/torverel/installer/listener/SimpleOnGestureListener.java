/*
 * Adapter for GestureDetector.OnGestureListener in which every callback does nothing and every
 * boolean callback returns false, so subclasses override only the gestures they handle. It stays
 * abstract, so only a subclass can be instantiated.
 */
package com.torverel.installer.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class SimpleOnGestureListener implements GestureDetector.OnGestureListener {

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	private static final int FLING_MIN_DISTANCE = 200;
	private static final int FLING_MIN_VELOCITY = 100;
}
