/*
 * Keeps one flag, mChecked: onDraw reads it for track colour and knob side, a touch release goes
 * through performClick, which flips it and notifies the listener, and setCheck writes it without a
 * callback.
 */
package com.torverel.installer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn on a Canvas: a rounded track (green when on, grey when off) and a white knob.
 * A tap toggles it and tells the listener; setCheck only changes the state shown.
 */
public class SlipButton extends View {

    private static final int COLOR_ON = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

    private boolean mChecked = false;
    private OnChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    public SlipButton(Context context) {
        super(context);
        setClickable(true);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    /** Sets the state and redraws; the listener is not called. */
    public void setCheck(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean getCheck() {
        return mChecked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 x 28 dp unless the parent's spec says otherwise; at density 2 that is 104 x
        // 56 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Width is capped at twice the height so the track stays a pill: a 120 x 40 content area
        // draws an 80 x 40 track, left-aligned.
        float w = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), h * 2);
        float r = h / 2;
        mTrack.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mTrack, r, r, mPaint);

        float cx = mChecked ? mTrack.right - r : mTrack.left + r;
        mPaint.setColor(Color.WHITE);
        // The knob is inset from the track by r/8, at least 2 px: r = 20 gives a radius of 17.5.
        canvas.drawCircle(cx, mTrack.centerY(), r - Math.max(2, r / 8), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Toggles on release only, wherever the finger lifts; returning true for every action
        // keeps the later events of the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Flips before notifying so the listener gets the new state; super still runs any
        // OnClickListener.
        mChecked = !mChecked;
        invalidate();
        if (mListener != null) {
            mListener.OnChanged(mChecked);
        }
        return super.performClick();
    }
}
