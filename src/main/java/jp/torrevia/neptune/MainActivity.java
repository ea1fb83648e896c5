/*
 * Unity native activity that passes lifecycle events to optional plugins, each gated by a boolean
 * manifest meta-data flag. The movie view is paused and resumed, the games helper is started,
 * stopped and given activity results, and the billing helper is disposed on destroy. On create and
 * on each new intent, a VIEW intent's URI is parsed into the shared NpUrlSchemeData singleton,
 * with its query parameters encoded as JSON. The advertising ID is fetched on a background task
 * into a static field that getGuid reads. Permission results and low-memory events are forwarded
 * to Unity.
 */
package jp.torrevia.neptune;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.torrevia.neptune.Movie.NPVideoView;
import jp.torrevia.neptune.billing.NPInAppBilling;
import jp.torrevia.neptune.googlegames.NpGoogleGames;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

public class MainActivity extends UnityPlayerNativeActivity {

	// メタデータからNpGameを使うか拾う。
	static final String USE_NPGAME_META_KEY = "useGamePlayService";
	// メタデータからNpMovieを使うか拾う。
	static final String USE_NPMOVIE_META_KEY = "NpMovie.toUse";


    static final String TAG = MainActivity.class.getSimpleName();

    // 広告識別子
    private static String mAdvertisingId = null;

    /**
     * Name of the Unity object that receives OnLowMemory; while it is empty, onLowMemory sends
     * nothing.
     */
    private String mLowMemoryCBObjName = "";
    public void setLowMemoryCallback(String name) { mLowMemoryCBObjName = name; }

    /**
     * パーミッションチェックコールバック
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first permission's result counts, and an empty result array counts as denied.
        boolean result = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        // requestCode is the funcType that NpPermissionManager passed to requestPermissions, so it
        // selects the matching Unity callback.
        NpPermissionManager.unitySendMessage(requestCode, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Handles a URL the app was launched with; onNewIntent does the same for later intents.
        urlSchemeAction(getIntent());

        // Starts the asynchronous lookup; getGuid returns "" until it finishes.
        getAdvertisingId();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The meta-data is read again on every call, so the movie controller is touched only while
		// NpMovie.toUse is true.
		if (metaDataCheck(USE_NPMOVIE_META_KEY)) {
			NPVideoView.mVideoViewController.onPause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (metaDataCheck(USE_NPMOVIE_META_KEY)) {
			NPVideoView.mVideoViewController.onResume();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Catching NoClassDefFoundError keeps the lifecycle going when the games plugin classes
		// cannot be loaded.
		try {
			if (metaDataCheck(USE_NPGAME_META_KEY)) {
				if (NpGoogleGames.getInstance().getmGameHelper() != null) {
					NpGoogleGames.getInstance().getmGameHelper().onStart(this);
				}
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		try {
			if (metaDataCheck(USE_NPGAME_META_KEY)) {
				if (NpGoogleGames.getInstance().getmGameHelper() != null) {
					NpGoogleGames.getInstance().getmGameHelper().onStop();
				}
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This is not gated by meta-data; the helper is disposed and then cleared, so later code
		// sees null instead of a disposed helper.
		try {
			if(NPInAppBilling.getInAppBillingController() != null &&
					NPInAppBilling.getInAppBillingController().getmHelper() != null){
				NPInAppBilling.getInAppBillingController().getmHelper().dispose();
				NPInAppBilling.getInAppBillingController().setmHelper(null);
			}
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
        // urlSchemeAction clears the shared data first, so a new non-VIEW intent wipes the values
        // from an earlier URL.
        this.urlSchemeAction(intent);
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// InAppBilling の処理
            NPInAppBilling.onActivityResult(requestCode, resultCode, data);

            // Billing has already seen the result for every request code; the games helper and the
            // login manager receive it only when the flag is set and a helper exists.
            if (metaDataCheck(USE_NPGAME_META_KEY)) {
				// Google Play Games services の処理
				if (NpGoogleGames.getInstance().getmGameHelper() != null) {
					NpGoogleGames.getInstance().getmGameHelper().onActivityResult(requestCode, resultCode,
							data);

                    // GooglePlayGames LoginManager からのコールバック
                    NpGoogleGames.getInstance().onActivityResult(requestCode, resultCode, data);
                }
            }
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}
	}

    private void getAdvertisingId() {
        // The advertising ID lookup blocks, so it runs in doInBackground off the main thread;
        // onPostExecute stores the result back on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String advertisingId;
                try {
                    // タスクから広告識別子を取得
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    advertisingId = adInfo.getId();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    advertisingId = "";
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    advertisingId = "";
                } catch (IOException e) {
                    e.printStackTrace();
                    advertisingId = "";
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    advertisingId = "";
                } catch (Exception e) {
                    e.printStackTrace();
                    advertisingId = "";
                }
                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // Written once per onCreate; a failed lookup stores "", which getGuid reports just
                // like a missing value.
                mAdvertisingId = advertisingId;
            }

        }.execute();
    }

    /**
     * ローメモリイベントハンドラ
     */
    @Override
    public void onLowMemory() {
        Log.d(TAG, "#=#=# onLowMemory call !!");

        // Nothing is sent until setLowMemoryCallback has given a non-empty object name.
        if(!TextUtils.isEmpty(mLowMemoryCBObjName)) {
            UnityPlayer.UnitySendMessage(mLowMemoryCBObjName, "OnLowMemory", "");
        }
    }

    public static String getGuid() {
        // Both null, before the lookup ends, and "", after a failure, come back as "".
        return (!TextUtils.isEmpty(mAdvertisingId)) ? mAdvertisingId : "";
    }

    /** URLSchemeにマッチするURLスキーマを処理する */
    private void urlSchemeAction(Intent intent) {

        // Cleared first, so the singleton only ever holds data from the most recent intent.
        NpUrlSchemeData.getInstance().clear();

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // The flag is set for any VIEW intent, even when it has no data URI to parse.
            NpUrlSchemeData.getInstance().setUrlSchemeAction(true);

            Uri uri = intent.getData();
            if (uri != null) {

                NpUrlSchemeData.getInstance().setScheme(uri.getScheme());
                NpUrlSchemeData.getInstance().setHost(uri.getHost());
                NpUrlSchemeData.getInstance().setPath(uri.getPath());

                // For a repeated name, getQueryParameter gives its first value and the map keeps
                // one entry; HashMap order is not the query order.
                Map<String, String> queryParamMap = new HashMap<String, String>();
                Set<String> paramSet = this.getQueryParameterNames(uri);

                String key = null;
                Iterator<String> ite = paramSet.iterator();
                while (ite.hasNext()) {
                    key = ite.next();
                    queryParamMap.put(key, uri.getQueryParameter(key));
                }
                try {
                    String queryParamJson = JSON.encode(queryParamMap);
                    NpUrlSchemeData.getInstance().setQueryParamJson(queryParamJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // クエリのパラメータ名一覧を取得する（クエリが無い場合は空集合）
    private Set<String> getQueryParameterNames(Uri uri) {
        // Opaque URIs such as "tel:123" have no hierarchical query, so they give no names.
        if (uri.isOpaque()) {
            return Collections.emptySet();
        }

        // The encoded form is split on raw '&' and '=' so that escaped characters inside names
        // don't act as separators; each name is decoded after the split.
        String query = uri.getEncodedQuery();
        if (query == null) {
            return Collections.emptySet();
        }

        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        // Trace for "a=1&b&c=3": start 0 gives next 3 and separator 1, so "a"; start 4 gives next
        // 5, and '=' at 7 lies past it, so "b"; start 6 gives next 9, so "c". A trailing "&" ends
        // the loop. An empty query still runs once and adds "".
        do {
            int next = query.indexOf('&', start);
            if (next == -1) {
                next = query.length();
            }

            int separator = query.indexOf('=', start);
            // An '=' that is missing or belongs to a later parameter means the whole segment is
            // the name.
            if (separator > next || separator == -1) {
                separator = next;
            }

            String name = query.substring(start, separator);
            names.add(Uri.decode(name));

            // Move start to the next parameter.
            start = next + 1;
        } while (start < query.length());

        // The LinkedHashSet keeps the names in first-seen order and drops duplicates.
        return Collections.unmodifiableSet(names);
    }

	// 指定したメタデータ設定が有効かチェックする
	private boolean metaDataCheck(String metaDataKey) {
		// Any exception, including a null metaData bundle when the app declares none, leaves this
		// false.
		boolean metaSetting = false;
		try {
			PackageManager pkgmanager = getPackageManager();
			ApplicationInfo appinfo = pkgmanager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if(null != appinfo && appinfo.metaData.containsKey(metaDataKey)){
				// getBoolean returns false when the value under the key is not a boolean.
				metaSetting = appinfo.metaData.getBoolean(metaDataKey);
			} else {
				metaSetting = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		} catch(Exception e){
		    e.printStackTrace();
		}
		return metaSetting;
	}

}
