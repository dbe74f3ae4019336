/*
 * Checks that setting SlipButton's state from code leaves its change listener silent, while a
 * click toggles the state and reports the new value once.
 */
package com.torverel.installer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlipButtonTest {

    @Test
    public void readBackDoesNotFireTheListenerButATapDoes() {
        SlipButton button = new SlipButton(RuntimeEnvironment.getApplication());
        List<Boolean> changes = new ArrayList<>();
        button.SetOnChangedListener(changes::add);

        button.setCheck(true);
        assertTrue(button.getCheck());
        assertTrue(changes.isEmpty());

        // The click flips true to false and calls the listener once with false.
        button.performClick();
        assertFalse(button.getCheck());
        assertEquals(List.of(false), changes);
    }
}
