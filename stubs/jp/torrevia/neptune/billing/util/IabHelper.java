/*
 * Stand-in for the Play billing helper: a billing service is not rebuilt here, so nothing is
 * ever bought. It logs (tag "IabHelper") each call it receives.
 */
package jp.torrevia.neptune.billing.util;

import android.content.Intent;
import android.util.Log;

public class IabHelper {
    private static final String TAG = "IabHelper";

    public void dispose() {
        Log.i(TAG, "dispose");
    }

    /** Answers that the result holds no purchase: unpaid. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "handleActivityResult " + requestCode + " " + resultCode + ": nothing bought");
        return false;
    }
}
