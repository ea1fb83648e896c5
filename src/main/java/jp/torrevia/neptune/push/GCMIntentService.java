/*
 * Handles an incoming remote push on the IntentService worker thread. It posts a notification,
 * except that when dialog mode is on and the screen is off it opens PushDialogActivity with the
 * push extras. Dialog mode comes from the "dialogPush" flag in the "pushPrefs" preferences, which
 * PushMessagerController.dialogPush writes, or from a per-message "forceDialogPush" extra.
 * sendNotification builds the notification from app resources and manifest meta-data.
 */
package jp.torrevia.neptune.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class GCMIntentService extends IntentService {
	public static final String TAG = "GCMIntentService";
	/**
	 * Every remote push is posted under this one id, so a new push replaces the previous one still
	 * on screen.
	 */
	public static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences dialogPushPrefs = getSharedPreferences("pushPrefs", MODE_PRIVATE);
		boolean isDialogPush = dialogPushPrefs.getBoolean("dialogPush", false);

		Log.i("GcmBroadcastReceiver", "onHandleIntent");

		Bundle extras = intent.getExtras();

		boolean isForceDialogPush = false;
		// The extra arrives as a string, and Boolean.valueOf yields true only for "true" in any
		// letter case, so any other value keeps dialog mode off.
		if (extras.containsKey("forceDialogPush")) {
			String forceDialogPushSt = extras.getString("forceDialogPush");
			isForceDialogPush = Boolean.valueOf(forceDialogPushSt);
		}
		if(isDialogPush || isForceDialogPush) {
			boolean isScreenOn;
			PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				isScreenOn = pm.isInteractive();
			} else {
				isScreenOn = pm.isScreenOn();
			}
			//スリープ中かどうかでダイアログを出す
			if(isScreenOn) {
				sendNotification(extras.getString("message"));
				Log.i(TAG, "Received: " + extras.toString());
			}else {
				// The dialog receives every push extra. NEW_TASK is needed to start an activity
				// from a service context, and CLEAR_TOP clears activities above an existing
				// instance rather than stacking a second one.
				Intent dialogIntent = new Intent(getApplicationContext(), PushDialogActivity.class);
				dialogIntent.putExtras(extras);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(dialogIntent);
			}
		}else {
			sendNotification(extras.getString("message"));
			Log.i(TAG, "Received: " + extras.toString());
		}
		// This runs after both branches so that any wake lock tied to this intent can be released;
		// skipping it could keep the device awake.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String msg) {
		Context context = getApplicationContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String packageName = context.getPackageName();
		PackageManager pm = getPackageManager();
		Intent startIntent = pm.getLaunchIntentForPackage(packageName);

		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Tapping the notification starts the app's launcher activity; CLEAR_TOP with SINGLE_TOP
		// reuses an instance already on top instead of creating another.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, 0);

		//通知アイコン
		int icon = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
		// getIdentifier returns 0 when no resource has that name, so a missing notification_icon
		// falls back to app_icon.
		if(icon == 0){
			icon = context.getResources().getIdentifier("app_icon", "drawable", packageName);
		}
		//大アイコン
		int largeIconId = context.getResources().getIdentifier("app_icon", "drawable", packageName); 
		Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), largeIconId);

		int titleId = context.getResources().getIdentifier("app_name","string",packageName);
		String title = context.getString(titleId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		//Manifestの情報をとる
		boolean useSmallIcon = false;
		boolean setTickerTitle = false;
		try {
			// getBoolean reads false for an absent meta-data key. If the package lookup fails,
			// both flags stay false, which gives a large icon and a message ticker.
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			useSmallIcon = app.metaData.getBoolean("useSmallIcon");
			setTickerTitle = app.metaData.getBoolean("setTickerTitle");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}		
		builder.setSmallIcon(icon);
		if(useSmallIcon == false){
			builder.setLargeIcon(largeIconBitmap);
		}
		builder.setContentTitle(title);
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
		builder.setAutoCancel(true);
		builder.setContentText(msg);
		builder.setContentIntent(contentIntent);
		// Lollipop and later get high priority and vibration. Older versions get a ticker instead,
		// showing the app title when setTickerTitle is set and the message otherwise.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//Android５系以上の場合
			builder.setCategory(NotificationCompat.CATEGORY_RECOMMENDATION);
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			long[] pattern = {100,0,100,0,100,0};
			builder.setVibrate(pattern);
		}else {
			//Android４系以下
			if(setTickerTitle){
				builder.setTicker(title);
			}else {
				builder.setTicker(msg);
			}
		}
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
