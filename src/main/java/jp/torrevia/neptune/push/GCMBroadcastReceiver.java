/*
 * Redirects each received push broadcast to GCMIntentService in this package and starts that
 * service while holding a wake lock. WakefulBroadcastReceiver keeps the lock until the service
 * calls completeWakefulIntent.
 */
package jp.torrevia.neptune.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * 受信したプッシュを、スリープさせずに GCMIntentService へ渡す.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        // Marks an ordered broadcast as handled.
        setResultCode(Activity.RESULT_OK);
    }
}
