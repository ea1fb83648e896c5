/*
 * Wraps android.util.Log so that debug, info and warning lines are written only after
 * enableNativeDebugLog(true). The switch is one static flag shared by every caller, and it starts
 * off.
 */
package jp.torrevia.neptune;

import android.util.Log;

/**
 * ネイティブ側のデバッグログ. enableNativeDebugLog(true) の間だけ出力する.
 */
public class NpLog {

    private static boolean isDebug = false;

    public static void enableNativeDebugLog(boolean enable) {
        isDebug = enable;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }
}
