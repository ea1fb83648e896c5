package jp.torrevia.neptune.Movie;

import android.app.Activity;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 動画再生の補助処理.
 */
public class NpMovieUtil {

    /** Unity の StreamingAssets は APK 内の jar:file://...!/assets/... を指す */
    private static final String JAR_PREFIX = "jar:file://";
    private static final String ASSETS_DIR = "!/assets/";

    /**
     * 再生ファイルが存在するか. APK 内のパスは assets を、それ以外はファイルを見る.
     */
    public static boolean fileExistsCheck(String path, Activity activity) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (assetsPathCheck(path)) {
            try {
                InputStream in = activity.getAssets().open(getMovieFilePath(path));
                in.close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return new File(path).exists();
    }

    /** APK 内 assets のパスか */
    public static boolean assetsPathCheck(String path) {
        return path != null && path.startsWith(JAR_PREFIX) && path.contains(ASSETS_DIR);
    }

    /** assets 内のファイル名 (AssetManager.openFd 用) */
    public static String getMovieFilePath(String path) {
        return path.substring(path.indexOf(ASSETS_DIR) + ASSETS_DIR.length());
    }

    /** エラーコードを Unity へ送る */
    public static void sendErrToUnity(String receiverName, String errCode) {
        // A null or empty receiver name sends nothing.
        if (TextUtils.isEmpty(receiverName) == false) {
            UnityPlayer.UnitySendMessage(receiverName, "OnMovieError", errCode);
        }
    }

    /** ミリ秒を mm:ss にする */
    public static String msToTimeString(int ms) {
        // Integer division drops the leftover milliseconds, and minutes are not wrapped into
        // hours: 3000 gives 00:03, and 125999 gives 125 s, which is 02:05.
        int sec = ms / 1000;
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }
}
