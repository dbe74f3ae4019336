/*
 * Holds one clamped percentage that setProgress writes from any thread and onDraw reads on the UI
 * thread, drawing a ring, an arc and centred text scaled to the smaller side of the view.
 */
package com.torverel.installer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a grey ring, a blue arc for the progress (0..100) and the percent text in the
 * middle. setProgress may be called from any thread.
 */
public class TasksCompletedView extends View {

    /**
     * Volatile so the UI thread drawing sees a value written by a worker thread.
     */
    private volatile int mProgress = 0;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public TasksCompletedView(Context context) {
        super(context);
    }

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 150 shows 100%, -5 shows 0%.
        mProgress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Radius leaves half a stroke inside the square: size 200 gives stroke 20, r 90, outer
        // edge at 100.
        float r = (size - stroke) / 2;
        mOval.set(cx - r, cy - r, cx + r, cy + r);

        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        // Starts at 12 o'clock and sweeps clockwise; progress 25 gives 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);

        mTextPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        mTextPaint.setTextSize(size / 5);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centres the text vertically on cy.
        canvas.drawText(mProgress + "%", cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
