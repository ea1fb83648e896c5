package jp.torrevia.neptune;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the Unity engine's part and no more. Android starts MainActivity by its
 * launch intent, or with -Durl=... as a VIEW intent, and this prints what the game then reads.
 * Run: mvn -B test -Dtest=UnityHostExample -Durl=appomega://open/news?id=7
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void start() throws InterruptedException {
        String url = System.getProperty("url");
        Intent intent;
        if (url == null || url.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();

        // The advertising id is looked up in the background and stored on the main thread.
        for (int i = 0; i < 100 && MainActivity.getGuid().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        NpUrlSchemeData data = NpUrlSchemeData.getInstance();
        System.out.println("urlSchemeAction: " + data.isUrlSchemeAction());
        System.out.println("scheme: " + data.getScheme());
        System.out.println("host: " + data.getHost());
        System.out.println("path: " + data.getPath());
        System.out.println("query: " + data.getQueryParamJson());
        System.out.println("guid: " + MainActivity.getGuid());
        System.out.println("platform: " + NPDevice.getPlatform());
        controller.pause().stop().destroy();
    }
}
