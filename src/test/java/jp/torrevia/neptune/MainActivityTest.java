/*
 * Runs MainActivity in Robolectric and checks what it hands to the game. The tests cover the URL
 * launch data in NpUrlSchemeData, the advertising id behind getGuid, the low-memory and permission
 * messages recorded by UnityLog, and the lifecycle and result calls that reach GameHelper and the
 * billing helper. Messages are compared in the form object.method: argument.
 */
package jp.torrevia.neptune;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import net.arnx.jsonic.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.torrevia.neptune.billing.NPInAppBilling;
import jp.torrevia.neptune.billing.util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Sets the component to MainActivity, so the VIEW intent goes straight to it.
     */
    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    /**
     * Decodes the stored JSON into a map, so the key order in the string does not affect
     * comparisons.
     */
    private static Map<?, ?> query() {
        return (Map<?, ?>) JSON.decode(NpUrlSchemeData.getInstance().getQueryParamJson());
    }

    @Test
    public void urlSchemeLaunchAndNewIntentFillTheDataAndOtherIntentsClearIt() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, view("appomega://open/news?id=7")).setup();
        NpUrlSchemeData data = NpUrlSchemeData.getInstance();
        assertTrue(data.isUrlSchemeAction());
        assertEquals("appomega", data.getScheme());
        assertEquals("open", data.getHost());
        // The path keeps its leading slash and does not include the query.
        assertEquals("/news", data.getPath());
        // Query values are stored as JSON strings, so id=7 becomes "7", not a number.
        assertEquals("{\"id\":\"7\"}", data.getQueryParamJson());

        controller.newIntent(view("appomega://shop/item?sku=gem"));
        assertEquals("shop", data.getHost());
        assertEquals("/item", data.getPath());
        assertEquals(Collections.singletonMap("sku", "gem"), query());

        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(data.isUrlSchemeAction());
        assertEquals("", data.getScheme());
        assertEquals("", data.getHost());
        assertEquals("", data.getQueryParamJson());
    }

    @Test
    public void queryNamesKeepTheFirstValueAndSplitAtTheAmpersand() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, view("appomega://open")).setup();
        // A URL with no query still gives an empty JSON object, not an empty string.
        assertEquals("{}", NpUrlSchemeData.getInstance().getQueryParamJson());

        // Splitting at & gives a=1, a=2, an empty piece and b. The first a wins, the empty piece
        // becomes an empty name with an empty value, and a name without = gets an empty value.
        controller.newIntent(view("appomega://open/p?a=1&a=2&&b"));
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("a", "1");
        expected.put("", "");
        expected.put("b", "");
        assertEquals(expected, query());

        // A name with no = followed by a full pair: x maps to "" and y maps to "2".
        controller.newIntent(view("appomega://open/p?x&y=2"));
        expected.clear();
        expected.put("x", "");
        expected.put("y", "2");
        assertEquals(expected, query());

        // An opaque URI keeps its scheme but has no query, so the JSON is {}.
        controller.newIntent(view("tel:123"));
        assertEquals("tel", NpUrlSchemeData.getInstance().getScheme());
        assertEquals("{}", NpUrlSchemeData.getInstance().getQueryParamJson());
    }

    @Test
    public void advertisingIdReachesGetGuid() throws Exception {
        // Clears the stored id, so getGuid stays empty until this launch's background lookup
        // stores a new one.
        ReflectionHelpers.setStaticField(MainActivity.class, "mAdvertisingId", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 200 times, 10 ms apart (about 2 s), and idles the main looper each time so
        // the store posted there can run.
        for (int i = 0; i < 200 && MainActivity.getGuid().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Queries the same client directly, so the id must arrive unchanged.
        String expected = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();
        assertEquals(expected, MainActivity.getGuid());
    }

    @Test
    public void lowMemoryGoesToTheCallbackObjectOnlyWhenOneIsSet() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No callback object is set yet, so nothing is sent.
        activity.onLowMemory();
        assertEquals(Collections.emptyList(), UnityLog.messages());

        activity.setLowMemoryCallback("Game");
        activity.onLowMemory();
        // The low-memory message carries an empty argument.
        assertEquals(Arrays.asList("Game.OnLowMemory: "), UnityLog.messages());
    }

    @Test
    public void permissionResultsReachTheirCallbacks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NpPermissionManager.setGpsPermissionCallback("Gps");
        NpPermissionManager.setDevicePermisionCallback("Dev");
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        activity.onRequestPermissionsResult(NpPermissionManager.FUNC_TYPE_GPS, new String[]{"p"}, new int[]{granted});
        activity.onRequestPermissionsResult(NpPermissionManager.FUNC_TYPE_DEVICE, new String[]{"p"}, new int[]{denied});
        activity.onRequestPermissionsResult(NpPermissionManager.FUNC_TYPE_GPS, new String[0], new int[0]);
        activity.onRequestPermissionsResult(NpPermissionManager.FUNC_TYPE_ACCOUNTS, new String[]{"p"}, new int[]{granted});

        assertEquals(Arrays.asList("Gps.OnGPSPermission: true", "Dev.OnDevicePermission: false",
                "Gps.OnGPSPermission: false"), UnityLog.messages());
    }

    @Test
    public void lifecycleReachesPlayGamesAndBilling() {
        // Installs a helper so that NPInAppBilling's null check lets the forwarded result reach
        // it.
        NPInAppBilling.getInAppBillingController().setmHelper(new IabHelper());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Request code 5, result code 0 and no data, as after a cancelled screen.
        shadowOf(controller.get()).callOnActivityResult(5, 0, null);
        controller.pause().stop();

        // GameHelper sees start, the result and stop, in that order; pause adds nothing.
        assertEquals(Arrays.asList("onStart: not signed in", "onActivityResult 5 0: not signed in", "onStop"),
                UnityLog.tagged("GameHelper"));
        assertEquals(Arrays.asList("handleActivityResult 5 0: nothing bought"), UnityLog.tagged("IabHelper"));

        // Destroy disposes the helper and leaves the controller holding null.
        controller.destroy();
        assertTrue(UnityLog.tagged("IabHelper").contains("dispose"));
        assertNull(NPInAppBilling.getInAppBillingController().getmHelper());
    }
}
