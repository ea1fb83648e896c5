/*
 * Forwards activity results to the billing helper held by one static controller. Every caller
 * shares that controller through getInAppBillingController().
 */
package jp.torrevia.neptune.billing;

import android.content.Intent;

/**
 * アプリ内課金. MainActivity から結果と終了処理を受け取る.
 */
public class NPInAppBilling {

    private static InAppBillingController mInAppBillingController = new InAppBillingController();

    public static InAppBillingController getInAppBillingController() {
        return mInAppBillingController;
    }

    /** 課金画面の結果を課金ヘルパーへ渡す. ヘルパーが破棄済みなら何もしない. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper can be null, for example after the activity is destroyed, so the call is
        // skipped then.
        if (mInAppBillingController.getmHelper() != null) {
            mInAppBillingController.getmHelper().handleActivityResult(requestCode, resultCode, data);
        }
    }
}
