/*
 * Tests the tweet web view. openTweetWebview should start NpWebViewActivity, whose WebView loads
 * the given URL. Its client stays silent and open on unrelated pages. When it reaches a URL
 * holding the hook path, it reports the full URL to Unity and finishes.
 */
package jp.torrevia.neptune.twitter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import jp.torrevia.neptune.MainActivity;
import jp.torrevia.neptune.UnityLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NpTwitterTest {

    @Test
    public void hookPageReportsTheUrlAndCloses() {
        Activity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        NpTwitter.getInstance().openTweetWebview("https://tweet.test/intent?text=hi", "/complete", game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(NpWebViewActivity.class.getName(), started.getComponent().getClassName());

        NpWebViewActivity activity = Robolectric.buildActivity(NpWebViewActivity.class, started).setup().get();
        // The WebView is taken as the first child of the activity's content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://tweet.test/intent?text=hi", shadowOf(webView).getLastLoadedUrl());

        // A page without the hook path must send nothing and keep the activity open.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://tweet.test/login");
        assertEquals(Collections.emptyList(), UnityLog.messages());
        assertFalse(activity.isFinishing());

        // The reported text is the whole finished URL, query included, sent to OnTweetComplete.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://tweet.test/complete?id=1");
        assertEquals(Arrays.asList("Neptune.Sns.NpTwitterSingleton.OnTweetComplete: https://tweet.test/complete?id=1"),
                UnityLog.messages());
        assertTrue(activity.isFinishing());
    }
}
