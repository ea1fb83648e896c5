/*
 * Opens the private preferences file that stores local push request codes. Every caller gets the
 * same named file.
 */
package jp.torrevia.neptune.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ローカルプッシュのリクエストコードだけを保存するプリファレンス.
 */
public class NpPushUtil {

    private static final String PREFS_NAME = "npLocalPushRequestCodes";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
