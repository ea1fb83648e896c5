/*
 * Static entry points that forward to one shared PushMessagerController. Most calls post their
 * work to the activity's UI thread with runOnUiThread, so they return before that work runs.
 * getRegisterNotification instead runs on the caller's thread and returns its result directly.
 * init should run first, because the controller takes its activity, sender id and callback object
 * name from it.
 */
package jp.torrevia.neptune.push;

import android.app.Activity;

import jp.torrevia.neptune.NPCallable;

public class NPPushMessager {

	public static PushMessagerController mPushMessagerController = new PushMessagerController();

	@NPCallable
	public static void init(final String callBackReceiveObjName, final String senderId,final Activity activity){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPushMessagerController.init(callBackReceiveObjName, senderId, activity);
			}
		});
	}

	@NPCallable
	public static void getDeviceToken(String getDeviceActionName,String errorActionName,final Activity activity){
		// The action names are set on the caller's thread before the call is posted, so the later
		// getDeviceToken reports through them.
		mPushMessagerController.getDeviceActionName = getDeviceActionName;
		mPushMessagerController.errorActionName = errorActionName;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPushMessagerController.getDeviceToken();
			}
		});
	}

	@NPCallable
	public static void sendLocalMessage(String msg,final int second,final Activity activity) {	
		// Type 0 means a one-shot alarm with no repeat.
		sendLocalMessage(0,msg,second,activity);
	}

	@NPCallable
	public static void sendLocalMessage(final int type,final String msg,final int second,final Activity activity) {	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPushMessagerController.sendLocalMessage(type,msg,second,activity);
			}
		});
	}

	@NPCallable
	public static void sendLocalMessageRequestCode(final int requestCode ,final String msg,final int second,final Activity activity) {	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPushMessagerController.sendLocalMessageRequestCode(requestCode,msg,second,activity);
			}
		});
	}

	@NPCallable
	public static void cancelAllNotification(final Activity activity) {	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPushMessagerController.cancelAllNotification();
			}
		});

	}

	@NPCallable
	public static void cancelNotification(final Activity activity,final int requestCode) {	
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPushMessagerController.cancelNotification(requestCode);
			}
		});

	}

	@NPCallable
	public static String getRegisterNotification() {
		return mPushMessagerController.getRegisterNotification();
	}

	/**
	 * Stores the flag that GCMIntentService reads to decide whether a push may open a dialog while
	 * the screen is off.
	 */
	@NPCallable
	public static void dialogPush(final Activity activity, final boolean isDialogPush){
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run (){
				mPushMessagerController.dialogPush(activity, isDialogPush);
			}
		});
	}
}
