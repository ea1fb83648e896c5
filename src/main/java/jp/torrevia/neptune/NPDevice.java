/*
 * Static helpers that report device, app, storage, network and locale information as plain values.
 * One helper shows an OK/Cancel popup and records the pressed button in a static field, which
 * callers poll with getIsCancelKey and reset with setIsCancelKey. The permission queries delegate
 * to NpPermissionManager.
 */
package jp.torrevia.neptune;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

public class NPDevice {

    private static final String TAG = NPDevice.class.getSimpleName();

    /**
     * 0 = not pressed, 1 = OK, 2 = Cancel; it is shared by every popup and keeps its value until
     * it is set again.
     */
    private static int mCancelKey = 0;

    @NPCallable
    public static boolean isDevicePermission(Activity activity){
    	// This returns true on versions before Android 6.0 without checking anything.
    	return NpPermissionManager.isCheckPermission(activity, NpPermissionManager.FUNC_TYPE_DEVICE);
    }

    @NPCallable
    public static boolean isAccountsPermission(Activity activity){
    	return NpPermissionManager.isCheckPermission(activity, NpPermissionManager.FUNC_TYPE_ACCOUNTS);
    }

    /**
     * OSバージョン
     * @return OSバージョン
     */
    public static String getDeviceOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * デバイスモデル
     * @return デバイスモデル
     */
    public static String getDeviceModel() {

    	return Build.MODEL;

    }

    /**
     * 空き容量取得(MB)
     * @return 空き容量(MB)
     */
    public static String getFreeStorageSpace() {
    	// Measures the internal data partition.
    	return getUsableMem(Environment.getDataDirectory());
    }


    /**
     * ＳＤカードの空き容量取得(MB)
     * @return 空き容量(MB)
     */
    public static String getFreeStorageSpaceForSDCard() {
    	return getUsableMem(Environment.getExternalStorageDirectory());
    }

    /**
     * 空き容量取得
     */
    private static String getUsableMem(File item){
        String sizeSt = "";
    	try {
            // The division is done on the long before the conversion, so partial megabytes are
            // dropped: 1,572,864 bytes gives 1 and "1.0".
            float sizefl = item.getFreeSpace() / 1024 / 1024;
        	sizeSt = String.valueOf(sizefl);
        } catch (IllegalArgumentException e) {
            // The caller then gets an empty string instead of a number.
            Log.d(TAG, "can't get size.");
        }

        return sizeSt;
    }

    /**
     * SDカードが有効か
     * @return マウントされていれば true
     */
    public static boolean getIsSDCardEnable() {
    	boolean isSDCardEnable = false;
    	String state = Environment.getExternalStorageState();

    	// Only a fully mounted state counts; read-only media gives false.
    	if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
    		isSDCardEnable = true;
    	}

    	return isSDCardEnable;
    }

	/**
	 * アプリバージョン文字列取得
	 * @param context
	 * @return アプリバージョン
	 */
	public static String getVersion(Context context){
		PackageManager pm = context.getPackageManager();
		// Stays "" when the package can't be found.
		String version = "";
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "can't get version.");
		}
		return version;
	}
	/**
	 * アプリバージョンコード取得
	 * @param context
	 * @return アプリバージョンコード
	 */
    public static int getVersionCode(Context context){
    	PackageManager pm = context.getPackageManager();
    	// Falls back to 1 when the package can't be found.
    	int version = 1;
    	try {
    		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
    		version = pi.versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    		Log.d(TAG, "can't get version.");
    	}
    	return version;
    }
    /**
     * 端末情報文字列取得
     *
     * @return 端末情報
     */
    public static String getPlatform() {
        // デバイス情報を返却する
        String build = Build.BRAND + "_"
            + Build.MANUFACTURER + "_"
            + Build.MODEL + "_"
            + Build.ID;
        // Fields are joined with underscores, for example brand_manufacturer_model_buildId.
        return build;
    }

    /**
     * 製品名文字列取得
     *
     * @return 製品名
     */
    public static String getProduct() {
        // 製品名を返却する
        return Build.PRODUCT;
    }
    /**
     * デバイスコード文字列取得
     *
     * @return デバイスコード
     */
    public static String getDevice() {
        // デバイスコード情報を返却する
        return Build.DEVICE;
    }

    /**
     * The ordinals are the codes that getConnectStatus returns (NONE 0, MOBILE 1, WIFI 2), so
     * reordering the constants changes those values.
     */
    enum CONNECT_LIST {
        NONE,
        MOBILE,
        WIFI
	};
	/**
	 * ネットワーク情況
	 * @param context
	 * @return int 0 :: 通信無, 1 :: mobile, 2 :: wifi
	 */
    public static int getConnectStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 該当する回線を持たない端末では null が返る
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo.State mobile = (mobileInfo != null) ? mobileInfo.getState() : null;
        NetworkInfo.State wifi = (wifiInfo != null) ? wifiInfo.getState() : null;

        int status = CONNECT_LIST.NONE.ordinal();
        // When both networks are connected, Wi-Fi wins and the result is 2.
        if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
            if (wifi == NetworkInfo.State.CONNECTED) {
            	status = CONNECT_LIST.WIFI.ordinal();
            } else if (mobile == NetworkInfo.State.CONNECTED) {
            	status = CONNECT_LIST.MOBILE.ordinal();
            }
        } else {
        	status = CONNECT_LIST.NONE.ordinal();
        }
        return status;
    }

    /**
     * The dialog is built on the UI thread so this can be called from any thread. OK stores 1 and
     * finishes the activity; Cancel stores 2 and dismisses the dialog. Closing it another way,
     * such as the back key, leaves mCancelKey unchanged.
     */
    public static void popup(final Activity activity,final String title,final String message){
    	activity.runOnUiThread(new Runnable(){
    		@Override
			public void run() {
		    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		    	// Setting Dialog Title
		    	alertDialog.setTitle(title);
		    	// Setting Dialog Message
		    	alertDialog.setMessage(message);
		    	// Setting Positive "OK" Button
		    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            mCancelKey = 1;
			            activity.finish();
			        }
		    	});
		    	// Setting Negative "Cancel" Button
		    	alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			mCancelKey = 2;
		    			dialog.cancel();
		    		}
		    	});
		    	// Showing Alert Dialog
		    	alertDialog.show();
    		}
        });
    }

    /**
     * ポップアップで押されたボタンを取得する.
     * @return 0 :: 未押下, 1 :: OK, 2 :: Cancel
     */
    public static int getIsCancelKey() {
    	return mCancelKey;
    }

    /**
     * ポップアップで押されたボタンの値を設定する.
     */
    public static void setIsCancelKey(int cancelKey) {
    	// Setting 0 makes getIsCancelKey report "not pressed" again before the next popup.
    	mCancelKey = cancelKey;
    }

    public static String getCurrencyCode(Activity activity){
    	String currencyCode = "";
    	try {
    		// This uses the activity's configuration locale, while the country and language
    		// helpers below use the JVM default Locale.
    		Currency currency = Currency.getInstance(activity.getResources().getConfiguration().locale);
    		currencyCode = currency.getCurrencyCode();
    	} catch (IllegalArgumentException e) {
    		// The locale has no supported country, for example a language-only one: stays "".
    	}

        return currencyCode;
    }

    /**
     * 国コードを取得(2桁、大文字)
     */
    public static String getCountryCode()
    {
    	Locale locale = Locale.getDefault();
		// This is empty for a language-only locale.
		String country = locale.getCountry();
    	return country;
    }

    /**
     * 言語コードを取得(2桁、小文字)
     */
    public static String getLanguageCode()
    {
    	return Locale.getDefault().getLanguage();
    }

    public static String getLocaleLanguageAndCountry() {
        // Language and country joined by an underscore, for example "ja_JP".
        return Locale.getDefault().toString();
    }

    public static String generateUUID() {
        // A new random UUID on every call.
        return UUID.randomUUID().toString();
    }
}
