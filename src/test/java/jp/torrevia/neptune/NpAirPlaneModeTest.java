/*
 * Checks NpAirPlaneMode in a running MainActivity. Changes reach the game's
 * NpAirPlaneModeSingleton object only while the receiver is enabled, and getAirPlaneMode reads the
 * global airplane setting.
 */
package jp.torrevia.neptune;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NpAirPlaneModeTest {

    /**
     * Sends the system broadcast with its state extra, then idles so the registered receivers run.
     */
    private static void change(Activity activity, boolean state) {
        activity.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changesReachTheGameOnlyWhileEnabled() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NpAirPlaneMode mode = NpAirPlaneMode.getInstance();
        change(activity, true);
        mode.setAirPlaneModeRecieverEnable(true);
        mode.setAirPlaneModeRecieverEnable(true);
        change(activity, true);
        mode.setAirPlaneModeRecieverEnable(false);
        change(activity, false);
        mode.setAirPlaneModeRecieverEnable(false);
        assertEquals(Arrays.asList("Neptune.Common.NpAirPlaneModeSingleton.OnAirPlaneModeChanged: true"),
                UnityLog.messages());
    }

    @Test
    public void getAirPlaneModeReadsTheSetting() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(NpAirPlaneMode.getInstance().getAirPlaneMode());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        assertTrue(NpAirPlaneMode.getInstance().getAirPlaneMode());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        assertFalse(NpAirPlaneMode.getInstance().getAirPlaneMode());
    }
}
