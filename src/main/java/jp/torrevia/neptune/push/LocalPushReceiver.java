/*
 * Posts a notification when a scheduled local-push alarm fires, built the same way as the
 * remote-push one: the title comes from app_name, the icon falls back from notification_icon to
 * app_icon, and manifest meta-data picks the large icon and ticker. Its id comes from
 * NotificationIdManager, so several local notifications can stay visible at once. After posting,
 * it removes the alarm's "id" from the shared push preferences and from PendingIntentManager.
 */
package jp.torrevia.neptune.push;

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
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class LocalPushReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = LocalPushReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive");
		// msg becomes the notification text, and id is the preference key that records this
		// scheduled push.
		String msg = intent.getStringExtra("msg");
		String id = intent.getStringExtra("id");

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		Intent startIntent = pm.getLaunchIntentForPackage(packageName);

		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Request code 0 and flags 0 make every notification share one launch PendingIntent; the
		// launch intent carries no per-message data.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, startIntent, 0);

		//通知アイコン
		int icon = context.getResources().getIdentifier("notification_icon", "drawable", packageName);
		if(icon == 0){
			icon = context.getResources().getIdentifier("app_icon", "drawable", packageName);
		}
		//大アイコン
		int largeIconId = context.getResources().getIdentifier("app_icon", "drawable", packageName); 
		Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), largeIconId);

		int titleId = context.getResources().getIdentifier("app_name","string",packageName);
		String title = context.getString(titleId);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		//Manifestの情報をとる
		boolean useSmallIcon = false;
		boolean setTickerTitle = false;
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			useSmallIcon = app.metaData.getBoolean("useSmallIcon");
			setTickerTitle = app.metaData.getBoolean("setTickerTitle");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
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
		// Rotating ids keep up to ten notifications visible. The eleventh call resets the pool and
		// reuses id 1, which replaces that notification.
		NotificationIdManager notificationIdManager = NotificationIdManager.getInstance();
		int notificationID = notificationIdManager.getId();
		notificationManager.notify(notificationID, builder.build());

		SharedPreferences prefs = NpPushUtil.getSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Removing this key drops it from the keys that getRegisterNotification and
		// cancelAllNotification iterate.
		editor.remove(id);
		editor.apply();
		
		PendingIntentManager pendingIntentManager = PendingIntentManager.getInstance();
		pendingIntentManager.removePendingIntent(id);
	}
}
