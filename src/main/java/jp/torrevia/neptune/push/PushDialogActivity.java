/*
 * Shows a push message in a dialog that can appear over the lock screen and turn the display on.
 * OK brings up the app's launch activity and closes this screen; Cancel only closes it.
 */
package jp.torrevia.neptune.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * スリープ中に受信したプッシュをロック画面の上にダイアログで表示する.
 */
public class PushDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The title is looked up by resource name at run time rather than through a generated R
        // field.
        int titleId = getResources().getIdentifier("app_name", "string", getPackageName());
        // The dialog is not cancelable, so back presses and outside touches leave it open. Each
        // button finishes the activity, and that is the only way to leave it.
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setMessage(getIntent().getStringExtra("message"))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // アプリを起動する
                        Intent startIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        // With these flags, a launch activity already in the task is reused and
                        // anything above it is closed, instead of a new copy being stacked.
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(startIntent);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
