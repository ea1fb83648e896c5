/*
 * Maps each function type (GPS, device storage, accounts) to one runtime permission, checks
 * whether it is granted, and requests it when it is not, using funcType as the request code.
 * MainActivity.onRequestPermissionsResult passes results back through unitySendMessage, which
 * sends "true" or "false" to the Unity object registered for that type. Only the GPS and device
 * types have a callback case, and checkGPSPermission is the request entry point shown.
 */
package jp.torrevia.neptune;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 実機端末権限マネージャー
 */
public class NpPermissionManager {

    /**
     * The string forms of the result that are passed to Unity.
     */
    private static final String TRUE = "true";
    private static final String FALSE = "false";
    
    // 権限リクエストタイプ
    public static final int FUNC_TYPE_GPS = 1;
    public static final int FUNC_TYPE_DEVICE = 2;
    public static final int FUNC_TYPE_ACCOUNTS = 3;

    // リクエストする権限
    private static final Map<Integer, List<String>> mRequestPermissions = new HashMap<Integer, List<String>>(){{
        // If a type were listed here but missing from mCheckSelfPermission, isCheckPermission
        // would return false and the request would be made on every call.
        put(FUNC_TYPE_GPS,     Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION));
        put(FUNC_TYPE_DEVICE,  Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        put(FUNC_TYPE_ACCOUNTS,Arrays.asList(Manifest.permission.GET_ACCOUNTS));
    }};

    // 許可済みかチェックする権限
    private static final Map<Integer, String> mCheckSelfPermission = new HashMap<Integer, String>() {{
        put(FUNC_TYPE_GPS,      Manifest.permission.ACCESS_FINE_LOCATION);
        put(FUNC_TYPE_DEVICE,   Manifest.permission.WRITE_EXTERNAL_STORAGE);
        put(FUNC_TYPE_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
    }};

    /**
     * Stays empty until Unity registers an object through setGpsPermissionCallback.
     */
    private static String mGpsPermissionCBObjName = "";
    private static final String GPS_PERMISION_CB_METHOD = "OnGPSPermission";

    private static String mDevicePermissionCBObjName = "";
    private static final String DEVICE_PERMISION_CB_METHOD = "OnDevicePermission";
    
    private static final String ACCOUNTS_PERMISION_CB_METHOD = "OnAccountsPermission";
    
    @NPCallable
    public static void setGpsPermissionCallback(String name) {
        mGpsPermissionCBObjName = name;
    }
    @NPCallable
    public static void setDevicePermisionCallback(String name) {
        mDevicePermissionCBObjName = name;
    }
    
    /**
     * 権限許可チェック
     * @param activity
     * @param funcType
     * @return
     */
    public static boolean isCheckPermission(Activity activity, int funcType){
    	// Before Android 6.0 permissions are granted at install time, so this stays true; an
    	// unknown funcType gives false.
    	boolean enable = true;
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NpLog.i("Unity", "### NpPermissionManager.isCheckPermission() - Android6.0 未満なので権限チェックは処理抜け");
    	} else if (!mCheckSelfPermission.containsKey(funcType)){
            NpLog.w("Unity", "### NpPermissionManager.isCheckPermission() - mCheckSelfPermission に 該当する funcType が存在しません (funcType="+funcType+")");
    		enable = false;
        } else {
            String permission = mCheckSelfPermission.get(funcType);
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            	enable = false;
            }
        }
        return enable;
    }

    private static void checkPermissionManager(Activity activity, int funcType){
        // 権限リクエスト対象が実装されていない場合は何もしない
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NpLog.i("Unity", "### NpPermissionManager.checkPermissionManager() - Android6.0 未満なので権限チェックは処理抜け");
        } else if (!mRequestPermissions.containsKey(funcType)){
            NpLog.w("Unity", "### NpPermissionManager.checkPermissionManager() - mRequestPermissions に 該当する funcType が存在しません (funcType="+funcType+")");
        } else if (!isCheckPermission(activity, funcType)) {
            String[] permissions = mRequestPermissions.get(funcType).toArray(new String[]{});
            // funcType doubles as the request code, which is how the result finds its callback
            // later.
            activity.requestPermissions(permissions, funcType);
        } else {
            // When the permission is already granted, Unity gets the same callback immediately
            // with "true", so it handles both paths alike.
            NpPermissionManager.unitySendMessage(funcType, true);
        }
    }

    /**
     * パーミッションチェックコールバック
     * @param requestCode
     * @param result
     */
    public static void unitySendMessage(int requestCode, boolean result) {
        String enable = result ? TRUE : FALSE;
        String callbackObjectName = "";
        String callbackMethod = "";
        // Accounts and unknown codes fall to the default case and return without a message.
        switch(requestCode) {
            case FUNC_TYPE_GPS:
                callbackObjectName = mGpsPermissionCBObjName; 
                callbackMethod = GPS_PERMISION_CB_METHOD;
                break;
            case FUNC_TYPE_DEVICE:
                callbackObjectName = mDevicePermissionCBObjName;
                callbackMethod = DEVICE_PERMISION_CB_METHOD;
                break;
        default:
        	return;
        }
        UnityPlayer.UnitySendMessage(callbackObjectName, callbackMethod, enable);
    }
    
    @NPCallable
    public static void checkGPSPermission(Activity activity){
        checkPermissionManager(activity, FUNC_TYPE_GPS);
    }
}
