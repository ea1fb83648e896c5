/*
 * Does the work behind NPPushMessager: it registers with GCM and reports the token to a Unity
 * object, schedules local pushes with AlarmManager, lists and cancels them, and stores the
 * dialog-push flag. init must run before the other calls, because they read the activity, sender
 * id and callback object it stores. Pushes scheduled with a request code are tracked as keys in
 * the NpPushUtil preferences. The registration id is cached in a separate preferences file
 * together with the app version code, so an app update forces a new registration.
 */
package jp.torrevia.neptune.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

public class PushMessagerController {
	public static final int NOTIFICATION_ID = 1;
	private static final String PROPERTY_REG_ID = "registration_id";//レジストレーションＩＤ
	private static final String PROPERTY_APP_VERSION = "appVersion";//アプリバージョン
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 30001;
	private static String TAG = PushMessagerController.class.getSimpleName();
	/**
	 * These are the Unity method names for the token and error callbacks, set by
	 * NPPushMessager.getDeviceToken before each request.
	 */
	public String getDeviceActionName = "";
	public String errorActionName = "";

	private Activity mActivity;
	private String mRegid;
	private String mCallBackReceiveObjName;
	private String mSenderId;
	public void init(String callBackReceiveObjName,String senderId,Activity activity){
		mCallBackReceiveObjName = callBackReceiveObjName;
		mActivity = activity;
		mSenderId = senderId;
		
		SharedPreferences prefs = NpPushUtil.getSharedPreferences(mActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.apply();
	}

	/**
	 * Reports a cached registration id at once and otherwise registers in the background. The
	 * token, and any Play services failure, go to the Unity object named in init.
	 */
	public void getDeviceToken(){
		if(checkPlayServices()) {
			mRegid = getRegistrationId(mActivity.getApplicationContext());

			if(TextUtils.isEmpty(mRegid)) {
				registerInBackground();
			}else {
				UnityPlayer.UnitySendMessage(mCallBackReceiveObjName, getDeviceActionName, mRegid);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
			UnityPlayer.UnitySendMessage(mCallBackReceiveObjName, errorActionName,"No valid Google Play Services APK found.");
		}
	}

	private void registerInBackground() {
		Log.i(TAG,"registerInBackground");
		// gcm.register blocks on network I/O, so it runs in doInBackground off the UI thread, and
		// the Unity callback is sent from that worker thread. On IOException the error callback
		// receives the exception's class name and message.
		new AsyncTask<Void,Void,Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity.getApplicationContext());
					mRegid = gcm.register(mSenderId);
					storeRegistrationId(mActivity.getApplicationContext(), mRegid);
					UnityPlayer.UnitySendMessage(mCallBackReceiveObjName,getDeviceActionName,mRegid);
				} catch(IOException ex) {
					ex.printStackTrace();
					UnityPlayer.UnitySendMessage(mCallBackReceiveObjName,errorActionName,ex.getClass().getName()+": "+ex.getMessage());
				}
				return null;
			}
		}.execute();
	}

	@SuppressLint("SimpleDateFormat")
	public void sendLocalMessage(int type,String msg,int second ,Activity activity) {	

		Log.i(TAG,"sendLocalMessage");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long systemTime = System.currentTimeMillis() ;
		// Multiplying by 1000L keeps the math in long. For example, second = 3,000,000 gives
		// 3,000,000,000 ms, which would overflow an int; sixty seconds gives now plus 60000 ms.
		long setTime = systemTime + (second * 1000L) ;  // second秒後の時刻をセット
		String dateForString = dateFormat.format(setTime);

		PendingIntentManager pendingIntentManager = PendingIntentManager.getInstance();
		// Request code -1 is used here, and this method writes no preference key, so
		// getRegisterNotification does not list these alarms.
		PendingIntent sender = pendingIntentManager.getPendingIntent(-1, msg, activity);
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);



		// Type 0 sets one wake-up at setTime. Types 1 to 5 repeat every 30 minutes, hour, 12
		// hours, day or week (7 × 86,400,000 = 604,800,000 ms), with inexact timing the system may
		// batch. Any other type keeps interval 0.
		if(type == 0){
			am.set(AlarmManager.RTC_WAKEUP, setTime, sender);
		}else{
			long interval = 0 ;

			if(type == 1){		//30分
				interval = AlarmManager.INTERVAL_HALF_HOUR ;
			}else if(type == 2){//1時間
				interval = AlarmManager.INTERVAL_HOUR ;
			}else if(type == 3){//12時間
				interval = AlarmManager.INTERVAL_HALF_DAY ;
			}else if(type == 4){//24時間
				interval = AlarmManager.INTERVAL_DAY ;
			}else if(type == 5){//1週間
				interval = AlarmManager.INTERVAL_DAY * 7 ;
			}


			am.setInexactRepeating(AlarmManager.RTC_WAKEUP, setTime, interval, sender);

		}
	}

	/**
	 * Schedules a one-shot alarm under the caller's request code and records it so it can be
	 * listed and cancelled later. For example, request code 42 is stored as key "42" with value
	 * 42. The preferences are reached through mActivity, so init must already have run.
	 */
	public void sendLocalMessageRequestCode(int requestCode ,String msg,int second ,Activity activity) {		
		long systemTime = System.currentTimeMillis() ;
		long setTime = systemTime + (second * 1000L) ;  // second秒後の時刻をセット

		PendingIntentManager pendingIntentManager = PendingIntentManager.getInstance();
		PendingIntent sender = pendingIntentManager.getPendingIntent(requestCode, msg, activity);
		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, setTime, sender);

		
		SharedPreferences prefs = NpPushUtil.getSharedPreferences(mActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(String.valueOf(requestCode), requestCode);
		editor.apply();
	}

	/**
	 * Returns true only when Play services is available. A user-fixable problem shows the system
	 * error dialog, and either kind of failure returns false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);

		if(resultCode != ConnectionResult.SUCCESS) {
			if(GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns an empty string when no id is stored or when the stored version code differs from
	 * the current one. The Integer.MIN_VALUE default makes a missing version count as a mismatch.
	 * The file is named after the context's class, matching storeRegistrationId when both receive
	 * the same kind of context.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(
				context.getClass().getSimpleName(), Context.MODE_PRIVATE);

		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if(registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}

		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);

		if(registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}

		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * commit writes synchronously; this method is called from doInBackground, off the UI thread.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = context.getSharedPreferences(
				context.getClass().getSimpleName(), Context.MODE_PRIVATE);

		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * First cancels every PendingIntent that PendingIntentManager holds. Then, for each tracked
	 * key, it rebuilds a broadcast PendingIntent and cancels both the alarm and the PendingIntent.
	 */
	public void cancelAllNotification() {
		
		try {
			AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);

			PendingIntentManager pendingIntentManager = PendingIntentManager.getInstance();
			List<PendingIntent> intentList = pendingIntentManager.getAllPendingIntent();
			for (PendingIntent pIntent : intentList) {
				am.cancel(pIntent);
			}
			
			SharedPreferences prefs = NpPushUtil.getSharedPreferences(mActivity);
			SharedPreferences.Editor editor = prefs.edit();
			for (String key : prefs.getAll().keySet()) {
				AlarmManager alarm = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);		
				Intent receiverIntent = new Intent(mActivity, LocalPushReceiver.class); 
				receiverIntent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH") ;	
		        // AlarmManager.cancel matches on an equal intent and request code, so this removes
		        // only an alarm set with the same receiver, action and code. Each key is parsed as
		        // that code; a non-numeric key throws, and the outer catch ends the loop.
		        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, Integer.parseInt(key), receiverIntent,0);
		        alarm.cancel(pendingIntent);
		        pendingIntent.cancel();
		        editor.remove(key);
				editor.apply();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelNotification(int requestCode) {
		try {
			AlarmManager am = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);
			Intent receiverIntent = new Intent(mActivity, LocalPushReceiver.class); 
			receiverIntent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH") ;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, requestCode, receiverIntent,0);
			am.cancel(pendingIntent);
			pendingIntent.cancel();
			SharedPreferences prefs = NpPushUtil.getSharedPreferences(mActivity);
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(String.valueOf(requestCode));
			editor.apply();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the tracked keys with commas, in no fixed order; for example, keys 3 and 7 give "3,7".
	 * With no keys, it returns an empty string.
	 */
	public String getRegisterNotification() {
		String registerCsv = "";
		try {
			SharedPreferences prefs = NpPushUtil.getSharedPreferences(mActivity);
			for (String key : prefs.getAll().keySet()) {
				registerCsv += key+ ",";
			}
			if(!TextUtils.isEmpty(registerCsv)){
				registerCsv = registerCsv.substring(0, registerCsv.length()-1);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return registerCsv;
	}

	public void dialogPush(Activity activity, boolean isDialogPush){
		SharedPreferences prefs = activity.getSharedPreferences("pushPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("dialogPush", isDialogPush);
		editor.apply();
	}
}
