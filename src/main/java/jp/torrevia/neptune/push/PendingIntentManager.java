/*
 * Builds local push broadcasts aimed at LocalPushReceiver and stores each PendingIntent under its
 * request code, written as a decimal string. Callers can later remove one entry or take a snapshot
 * of all of them. All three methods lock the single shared instance.
 */
package jp.torrevia.neptune.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ローカルプッシュの PendingIntent を "id" (リクエストコードの文字列) ごとに保持する.
 */
public class PendingIntentManager {

    private static PendingIntentManager instance = new PendingIntentManager();
    private Map<String, PendingIntent> mPendingIntents = new HashMap<String, PendingIntent>();

    private PendingIntentManager() {}

    public static PendingIntentManager getInstance() {
        return instance;
    }

    /**
     * LocalPushReceiver 宛てのブロードキャストを作る. cancelNotification が作り直す Intent と
     * 同じ受信先・アクション・リクエストコードにする.
     */
    public synchronized PendingIntent getPendingIntent(int requestCode, String msg, Activity activity) {
        // The key comes from String.valueOf, so removePendingIntent must receive 7 as "7". A
        // second call with the same code replaces the map entry.
        String id = String.valueOf(requestCode);
        Intent intent = new Intent(activity, LocalPushReceiver.class);
        intent.setAction("jp.torrevia.neptune.intent.action.LOCALPUSH");
        intent.putExtra("msg", msg);
        intent.putExtra("id", id);
        // With FLAG_UPDATE_CURRENT, an intent with the same request code, receiver and action
        // reuses the existing PendingIntent and updates its msg extra instead of creating a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mPendingIntents.put(id, pendingIntent);
        return pendingIntent;
    }

    public synchronized void removePendingIntent(String id) {
        mPendingIntents.remove(id);
    }

    public synchronized List<PendingIntent> getAllPendingIntent() {
        // Returns a copy, so callers can iterate over it while entries are added or removed.
        return new ArrayList<PendingIntent>(mPendingIntents.values());
    }
}
