/*
 * Checks the device facts that NPDevice reports: build fields, app version, locale and currency,
 * random UUIDs, free storage, SD card state and network type. It also checks the popup dialog with
 * its cancel-key result, and the permission checks with the GPS request through
 * NpPermissionManager. Robolectric shadows set build values, locale, storage state, networks and
 * granted permissions before each call.
 */
package jp.torrevia.neptune;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NPDeviceTest {

    /**
     * Runs a MainActivity through its full setup, so NPDevice calls have a live activity.
     */
    private static Activity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void deviceAppAndLocaleFacts() {
        ShadowBuild.setBrand("acme");
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("A1");
        ShadowBuild.setId("XYZ.1");
        ShadowBuild.setProduct("a1prod");
        ShadowBuild.setDevice("a1dev");
        ShadowBuild.setVersionRelease("15");
        Locale.setDefault(Locale.JAPAN);
        Activity activity = start();

        assertEquals("15", NPDevice.getDeviceOSVersion());
        assertEquals("A1", NPDevice.getDeviceModel());
        // Brand, manufacturer, model and build id joined with underscores.
        assertEquals("acme_Acme_A1_XYZ.1", NPDevice.getPlatform());
        assertEquals("a1prod", NPDevice.getProduct());
        assertEquals("a1dev", NPDevice.getDevice());
        // The version name and code are read from the package as it is installed in the test.
        assertEquals("1.0", NPDevice.getVersion(activity));
        assertEquals(1, NPDevice.getVersionCode(activity));
        assertEquals("JP", NPDevice.getCountryCode());
        assertEquals("ja", NPDevice.getLanguageCode());
        assertEquals("ja_JP", NPDevice.getLocaleLanguageAndCountry());
        // The currency follows the locale's country, so Japan gives JPY.
        assertEquals("JPY", NPDevice.getCurrencyCode(activity));
        // The value must parse as a random (version 4) UUID, and a second call must give a
        // different one.
        UUID uuid = UUID.fromString(NPDevice.generateUUID());
        assertEquals(4, uuid.version());
        assertNotEquals(uuid.toString(), NPDevice.generateUUID());
    }

    @Test
    @Config(qualifiers = "ja")
    public void currencyCodeIsEmptyForALanguageOnlyLocale() {
        assertEquals("", NPDevice.getCurrencyCode(start()));
    }

    @Test
    public void storageInWholeMegabytesAndSdCardState() {
        // Long division by 1024 twice rounds down to whole megabytes. For example, 5,000,000,000
        // bytes gives 4882812 KB, then 4768 MB, printed as 4768.0.
        float dataMb = Environment.getDataDirectory().getFreeSpace() / 1024 / 1024;
        // A 64 MB tolerance allows for free space changing between the two reads.
        assertEquals(dataMb, Float.parseFloat(NPDevice.getFreeStorageSpace()), 64f);
        // A whole number in float form ends in .0.
        assertTrue(NPDevice.getFreeStorageSpace().endsWith(".0"));
        float sdMb = Environment.getExternalStorageDirectory().getFreeSpace() / 1024 / 1024;
        assertEquals(sdMb, Float.parseFloat(NPDevice.getFreeStorageSpaceForSDCard()), 64f);

        // Only a fully mounted card counts as usable; a read-only card does not.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(NPDevice.getIsSDCardEnable());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(NPDevice.getIsSDCardEnable());
    }

    /**
     * Installs an always-available NetworkInfo of the given type. Its state and detailed state are
     * either both connected or both disconnected.
     */
    private static void network(ConnectivityManager cm, int type, boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }

    @Test
    public void connectStatusPrefersWifi() {
        Activity activity = start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(cm, ConnectivityManager.TYPE_MOBILE, false);
        network(cm, ConnectivityManager.TYPE_WIFI, false);
        assertEquals(0, NPDevice.getConnectStatus(activity));
        network(cm, ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(1, NPDevice.getConnectStatus(activity));
        network(cm, ConnectivityManager.TYPE_WIFI, true);
        assertEquals(2, NPDevice.getConnectStatus(activity));
        network(cm, ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(2, NPDevice.getConnectStatus(activity));
    }

    /**
     * Idles the main looper so the dialog is shown before the latest dialog is read.
     */
    private static AlertDialog popup(Activity activity) {
        NPDevice.popup(activity, "Title", "Message");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void popupOkFinishesAndCancelKeeps() {
        Activity activity = start();
        NPDevice.setIsCancelKey(0);
        AlertDialog dialog = popup(activity);
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals(0, NPDevice.getIsCancelKey());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, NPDevice.getIsCancelKey());
        assertFalse(activity.isFinishing());

        NPDevice.setIsCancelKey(0);
        assertEquals(0, NPDevice.getIsCancelKey());
        popup(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NPDevice.getIsCancelKey());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionChecksAndGpsRequest() {
        Activity activity = start();
        assertFalse(NPDevice.isDevicePermission(activity));
        assertFalse(NPDevice.isAccountsPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(NPDevice.isDevicePermission(activity));
        assertFalse(NPDevice.isAccountsPermission(activity));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        assertTrue(NPDevice.isAccountsPermission(activity));

        NpPermissionManager.setGpsPermissionCallback("Gps");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        NpPermissionManager.checkGPSPermission(activity);
        assertEquals(Collections.emptyList(), UnityLog.messages());
        assertEquals(NpPermissionManager.FUNC_TYPE_GPS, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NpPermissionManager.checkGPSPermission(activity);
        assertEquals(Arrays.asList("Gps.OnGPSPermission: true"), UnityLog.messages());
    }
}
