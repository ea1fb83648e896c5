/*
 * Stand-in for the Play Games sign-in helper: a sign-in service is not rebuilt here, so it
 * signs nobody in and only logs (tag "GameHelper") each call it receives.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GameHelper {
    private static final String TAG = "GameHelper";

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart: not signed in");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + ": not signed in");
    }
}
