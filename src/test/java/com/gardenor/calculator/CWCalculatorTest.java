/*
 * Starts the launcher activity and checks its refusal path. It shows the cannot-run toast,
 * finishes, and starts no calculator activity.
 */
package com.gardenor.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CWCalculatorTest {

    @Test
    public void launcherOnUncertifiedDeviceShowsToastAndFinishes() {
        CWCalculator launcher = Robolectric.buildActivity(CWCalculator.class).setup().get();

        assertEquals(launcher.getString(R.string.toast_msg_cannot_run_app), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
        // A null next intent means no activity was started before finishing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
