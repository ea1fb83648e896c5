/*
 * Keeps one eagerly created instance, with its own GameHelper, that the rest of the app reaches
 * through getInstance(). The result callback here only writes a debug line.
 */
package jp.torrevia.neptune.googlegames;

import android.content.Intent;

import com.google.example.games.basegameutils.GameHelper;

import jp.torrevia.neptune.NpLog;

/**
 * Google Play Games services. MainActivity からライフサイクルと結果を受け取る.
 */
public class NpGoogleGames {
    private static final String TAG = NpGoogleGames.class.getSimpleName();

    private static NpGoogleGames instance = new NpGoogleGames();
    private GameHelper mGameHelper = new GameHelper();

    private NpGoogleGames() {}

    public static NpGoogleGames getInstance() {
        return instance;
    }

    public GameHelper getmGameHelper() {
        return mGameHelper;
    }

    /** ログイン画面からのコールバック */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Written only while NpLog's debug switch is on. With the switch off, this callback has no
        // effect.
        NpLog.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }
}
