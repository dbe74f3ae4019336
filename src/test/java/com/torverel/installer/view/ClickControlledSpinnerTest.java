/*
 * Checks that a tap on ClickControlledSpinner calls its click listener on the main thread: touch
 * events go in, then the main looper runs until the listener has recorded its thread.
 */
package com.torverel.installer.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ClickControlledSpinnerTest {

    @Test
    public void aTapRunsTheListenerOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickControlledSpinner spinner = new ClickControlledSpinner(activity);
        activity.setContentView(spinner);
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        spinner.setOnClickMyListener(() -> ranOn.set(Thread.currentThread()));

        // A down then an up at the same point and time form the tap.
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        spinner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // At most 40 rounds of idling the main looper and sleeping 50 ms, about 2 s, ending once
        // the listener has run.
        for (int i = 0; i < 40 && ranOn.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If the listener never ran, ranOn is null and this fails.
        assertEquals(Looper.getMainLooper().getThread(), ranOn.get());
    }
}
