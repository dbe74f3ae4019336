/*
 * A Spinner that handles every touch itself, bypassing the base class, and turns a finished
 * gesture into a click on its own listener. ACTION_DOWN records the raw position and any
 * ACTION_MOVE marks the gesture as moved. ACTION_UP counts as a click when nothing moved, or when
 * the vertical offset stays within 20 pixels, and the click is then posted only if a listener is
 * set and the view is enabled.
 */
package com.torverel.installer.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

/**
 * 不带自动点击功能的Spinner
 *
 */
public class ClickControlledSpinner extends Spinner {
    private OnClickMyListener onClickMyListener;
    private boolean isMoved;
    private Point touchedPoint;

    public ClickControlledSpinner(Context context) {
        super(context);
        isMoved = false;
        touchedPoint = new Point();
    }

    public ClickControlledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        isMoved = false;
        touchedPoint = new Point();
    }

    public ClickControlledSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isMoved = false;
        touchedPoint = new Point();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX(), y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchedPoint.x = x;
                touchedPoint.y = y;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                isMoved = true;
            }
            break;
            case MotionEvent.ACTION_UP: {
                // 移动后仅在纵向偏移不超过20时视为点击
                if (isMoved) {
                    // Only y is compared, in raw screen pixels: with a down at 500, an up at 515
                    // is a click and an up at 530 is not, however far x moved.
                    if (touchedPoint.y - y <= 20 && y - touchedPoint.y <= 20) {
                        onClick();
                    }
                    // Reset here because ACTION_DOWN does not clear the flag; without this, the
                    // next gesture would start out marked as moved.
                    isMoved = false;
                } else {
                    onClick();
                }
            }
            break;
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture, and
        // since super.onTouchEvent is never called, the base Spinner's own touch handling is
        // skipped.
        return true;
    }

    private void onClick() {
        if (onClickMyListener != null && isEnabled()) {
            // The listener is posted to the UI thread, so it may open the dropdown or touch views.
            post(new Runnable() {
                @Override
                public void run() {
                    onClickMyListener.onClick();
                }
            });
        }
    }

    public void setOnClickMyListener(OnClickMyListener onClickMyListener) {
        this.onClickMyListener = onClickMyListener;
    }


    public interface OnClickMyListener {
        void onClick();
    }
}
