/*
 * Lets Unity open a web page in NpWebViewActivity through one shared instance: openTweetWebview
 * packs the page URL and optional hook URL into Intent extras, and enableDebugLog sets the flag
 * that gates debugLog.
 */
package jp.torrevia.neptune.twitter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import jp.torrevia.neptune.NPCallable;

public class NpTwitter {
	private static final String TAG = NpTwitter.class.getSimpleName();
	/**
	 * Created at class load; the private constructor keeps it the only instance.
	 */
	private static NpTwitter instance = new NpTwitter();
	private boolean isDebug = false;

	private NpTwitter() {

	}

	public static NpTwitter getInstance() {
		return instance;
	}

	/** デバッグ有効時のみ出力するログ */
	private void debugLog(String msg) {
		if (isDebug) {
			Log.d(TAG, "#=#=# " + msg);
		}
	}

	@NPCallable
	public void enableDebugLog(boolean enable) {
		this.isDebug = enable;
	}

	/**
	 * WebViewActivityを呼び出してTweetWebViewを表示する.
	 * 
	 * @param requestUrl 表示したいウェブページのURL
	 * @param hookUrl ウェブページの特定urlの呼び出しを検出する場合に指定する
	 * @param activity 呼び出し元のactivity
	 */
	@NPCallable
	public void openTweetWebview(String requestUrl, String hookUrl,
			Activity activity) {

		Intent intent = new Intent(activity, NpWebViewActivity.class);
		intent.putExtra("requestUrl", requestUrl);
		intent.putExtra("hookUrl", hookUrl);
		// An existing NpWebViewActivity in the task is brought to the front instead of a new one
		// being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
	}
}
