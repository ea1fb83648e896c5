/*
 * Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here.
 * UnitySendMessage logs each message (tag "UnitySendMessage") as "object.method: text",
 * so runs and tests read what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i(TAG, obj + "." + method + ": " + msg);
    }
}
