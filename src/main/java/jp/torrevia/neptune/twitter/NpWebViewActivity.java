/*
 * Shows a title-less, JavaScript-enabled WebView loading the "requestUrl" extra and checks each
 * finished page against the "hookUrl" extra. On a match it sends that URL to Unity's
 * OnTweetComplete and closes; a setup exception prints its trace and closes too.
 */
package jp.torrevia.neptune.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

/**
 * ブラウザ操作用のアクティビティ. これを呼び出すとWebViewを表示できる.
 *
 */
public class NpWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Intent intent = getIntent();
			final String url = intent.getStringExtra("requestUrl");
			final String hookUrl = intent.getStringExtra("hookUrl");
			final WebView webview = new WebView(this);
			WebSettings settings = webview.getSettings();
			settings.setSupportZoom(false);
			settings.setJavaScriptEnabled(true);
			settings.setDefaultTextEncodingName("utf-8");
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					
					// Substring match: a hook of "/complete" matches any URL containing that text
					// anywhere; a null hook never matches, so the page stays open.
					if (hookUrl != null && url.indexOf(hookUrl) != -1) {
						UnityPlayer.UnitySendMessage(
								"Neptune.Sns.NpTwitterSingleton", "OnTweetComplete",
								url);
						finish();
					}
				}
			});

			setContentView(webview);
			webview.loadUrl(url);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * These lifecycle overrides only delegate to Activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
