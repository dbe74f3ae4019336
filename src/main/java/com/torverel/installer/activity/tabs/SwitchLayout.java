/*
 * Pages by scrolling this view itself. Children sit at x = i * width, and scrollX picks the page
 * that shows. mScroller animates each snap, and computeScroll applies its steps.
 * onInterceptTouchEvent takes the gesture once it moves past the touch slop, or while a snap is
 * running. onTouchEvent then drags the view within the pages and, on release, picks a page by
 * fling velocity or by the nearest position. mCurScreen changes only in snapToScreen, which is
 * where the listener is told.
 */
package com.torverel.installer.activity.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pager: each child is a page as wide as this layout, laid side by side. A horizontal swipe or
 * fling snaps to the next or previous page, and the listener hears the new page index (a fling
 * past the last page: the page count).
 */
public class SwitchLayout extends ViewGroup {

	/**
	 * Pixels per second, compared with the velocity from computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private boolean mDragging = false;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public SwitchLayout(Context context) {
		this(context, null);
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// With a width of 1080, child 2 spans 2160 to 3240.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while a snap is running, so a layout pass does not cut it short; otherwise it
		// keeps the current page in view after a size change.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// postInvalidate leads to another draw, which calls computeScroll again until the
			// scroller finishes.
			postInvalidate();
		}
	}

	/** Scrolls to the page nearest to the current scroll position. */
	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: with width 1000, scrollX 1600 gives (1600 + 500) / 1000 = 2
		// and scrollX 1400 gives 1. Width 0, before layout, keeps the current page.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	public void snapToScreen(int whichScreen) {
		// Clamps to the valid pages; with no children, max(0, -1) gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is 2 ms per pixel, so a 1000 px snap takes 2000 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// The listener hears only real page changes, not re-snaps to the same page.
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.onViewChange(mCurScreen);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch during a snap is intercepted at once, so the child never receives it.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
			}
			break;
		default:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes deltaX positive, which scrolls toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			// Keeps dragging between the first and the last page.
			int newX = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
			scrollTo(newX, 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, toward the previous page.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (velocityX < -SNAP_VELOCITY && mOnViewChangeListener != null) {
				// a fling past the last page: the listener hears the index after it
				mOnViewChangeListener.onViewChange(getChildCount());
			} else {
				// A slow release settles on whichever page is nearest.
				snapToDestination();
			}
			// The tracker is obtained lazily and released at the end of each gesture.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}
}
