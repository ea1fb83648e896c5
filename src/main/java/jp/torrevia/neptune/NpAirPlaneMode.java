/*
 * Eagerly created singleton that lets the Unity side switch native debug logging, register or
 * unregister an airplane-mode broadcast receiver on the current Unity activity, and read the
 * current airplane-mode setting. The receiver field records whether it is registered, so repeated
 * enable or disable calls do nothing.
 */
package jp.torrevia.neptune;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import jp.torrevia.neptune.receiver.NpAirPlaneModeReciever;

public class NpAirPlaneMode {

    private static final String TAG = NpAirPlaneMode.class.getSimpleName();

    private static NpAirPlaneMode instance = new NpAirPlaneMode();
    private NpAirPlaneModeReciever mNpAirPlaneModeReciever;
    
    private NpAirPlaneMode() {}

    public static  NpAirPlaneMode getInstance() {
        return instance;
    }

    /**
     * デバッグログ 有効無効の設定
     * @param enable
     */
    @NPCallable
    public void enableDebugLog(boolean enable) {
        NpLog.enableNativeDebugLog(enable);
    }
    
    /**
     * 機内モード検出レシーバーの登録
     * @param enable
     */
    @NPCallable
    public void setAirPlaneModeRecieverEnable(boolean enable){
        
        if(enable) {
            // The null check stops a second registration of the same receiver type.
            if (mNpAirPlaneModeReciever == null) {
                mNpAirPlaneModeReciever = new NpAirPlaneModeReciever();
                UnityPlayer.currentActivity.registerReceiver(mNpAirPlaneModeReciever, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
                NpLog.d(TAG, "機内モード検出レシーバー : 有効");
            }
        }
        else {
            if (mNpAirPlaneModeReciever != null) {
                // It must be unregistered on the same activity it was registered on.
                UnityPlayer.currentActivity.unregisterReceiver(mNpAirPlaneModeReciever);
                // Cleared so that a later enable creates and registers a new receiver.
                mNpAirPlaneModeReciever = null;
                NpLog.d(TAG, "機内モード検出レシーバー : 無効");
            }
        }
    }
    /**
     * 機内モード取得
     * @return 機内モードフラグ[false : OFF/True : ON]
     */
    @NPCallable
  	public boolean getAirPlaneMode() {
  		boolean isAirPlaneMode;
        // Before API 17 the setting is read from Settings.System. In both branches a missing value
        // defaults to 0, which means off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAirPlaneMode = (Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(),
  					Settings.System.AIRPLANE_MODE_ON, 0) != 0);
        } else {
            // API17 以降は Settings.Global の設定値を参照する
            isAirPlaneMode = (Settings.Global.getInt(UnityPlayer.currentActivity.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0
            );
        }
  		return isAirPlaneMode;
  	}
}
