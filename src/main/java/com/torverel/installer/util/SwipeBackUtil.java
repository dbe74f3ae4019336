/*
 * Detects a leftward horizontal swipe from forwarded touch events and shows a toast with its
 * distance and speed. Every event of a gesture must pass through initOnTouch, which feeds a lazily
 * created VelocityTracker, records the down position, tests each move against the thresholds and
 * recycles the tracker on ACTION_UP, so the next ACTION_DOWN starts a fresh one.
 */
package com.torverel.installer.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * 滑动返回
 *
 */
public class SwipeBackUtil {
    final int XSPEED_MIN = 0; // 滑动最小速度
    final int XDISTANCE_MIN = 28; // 滑动X方向最小距离

    float xDown, // 手指按下时屏幕x坐标
            xMove; // 手指滑动时屏幕x坐标
    VelocityTracker mVelocityTracker; // 用于计算手指滑动的速度

    public SwipeBackUtil() {
    }

    /**
     * 初始化滑动返回事件
     *
     * @param activity 当前Activity
     * @param view     触摸事件的view对象
     * @param event    触摸事件参数
     */
    public void initOnTouch(Activity activity, View view, MotionEvent event) {
        // Runs before the switch so that the tracker exists and already holds this event when
        // getScrollVelocity or recycleVelocityTracker reads it.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                // Positive only when the finger moved left: a down at 300 and a move at 250 give
                // 50, which passes the 28 threshold, while a move to 350 gives -50 and never
                // triggers.
                int distanceX = (int) (xDown - xMove); // 滑动距离
                int xSpeed = getScrollVelocity(); // 滑动速度
                if (distanceX > XDISTANCE_MIN && xSpeed > XSPEED_MIN) {// 当滑动的距离大于最小距离并且滑动速度大于最小速度时，执行
                    ToastUtil.TextToast(activity.getBaseContext(), "滑动啦-" + distanceX + "-" + xSpeed, 1000);
                }
                break;
            case MotionEvent.ACTION_UP:
                recycleVelocityTracker();
                break;
            default:
                break;
        }
    }

    /**
     * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中
     *
     * @param event 触摸事件参数
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取X方向的滑动速度（绝对值）
     *
     * @return X方向滑动速度的绝对值
     */
    private int getScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000);
        // The 1000 above makes this pixels per second; the cast drops the fraction and abs drops
        // the sign, so direction is judged by distanceX alone.
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }
}
