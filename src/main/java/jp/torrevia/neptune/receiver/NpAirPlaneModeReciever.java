/*
 * Relays a broadcast's boolean "state" extra to Unity: onReceive reads it, logs it, then passes it
 * as text to OnAirPlaneModeChanged on a fixed Unity object.
 */
package jp.torrevia.neptune.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import jp.torrevia.neptune.NpLog;

/**
 * AndroidManifest.xmlに下記設定を追加する <receiver
 * android:name="jp.torrevia.neptune.receiver.NpAirPlaneModeReciever">
 * <intent-filter> <action
 * android:name="android.intent.action.AIRPLANE_MODE"></action> </intent-filter>
 * </receiver>
 */
public class NpAirPlaneModeReciever extends BroadcastReceiver {

	private static final String CALLBACK_OBJ_NAME = "Neptune.Common.NpAirPlaneModeSingleton";
	private static final String CALLBACK_METHOD_NAME = "OnAirPlaneModeChanged";
	private static final String TAG = NpAirPlaneModeReciever.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent without the extra yields false, so it is reported as disabled.
		boolean isEnable = intent.getBooleanExtra("state", false);
		NpLog.d(TAG, "機内モードが変更されました。現在の状態："
				+ (isEnable ? "有効" : "無効"));

		// UnitySendMessage carries only a string, so the flag arrives as "true" or "false".
		UnityPlayer.UnitySendMessage(CALLBACK_OBJ_NAME, CALLBACK_METHOD_NAME,
				String.valueOf(isEnable));
	}
}
