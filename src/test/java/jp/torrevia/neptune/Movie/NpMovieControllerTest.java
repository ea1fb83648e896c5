/*
 * Plays movies through NPVideoView inside a MainActivity in Robolectric. ShadowMediaPlayer
 * supplies a fake 3 s movie, and the test fires the surface callbacks itself. The tests check the
 * error for a missing file, pause and resume around a rebuilt surface, and the finish message.
 * They also check that the overlay leaves the content view, that the player is released, and that
 * the controller's time label and close button work.
 */
package jp.torrevia.neptune.Movie;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import jp.torrevia.neptune.MainActivity;
import jp.torrevia.neptune.UnityLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NpMovieControllerTest {

    /**
     * Runs the tasks already due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * The overlay's first child is the SurfaceView, and its fake holder lets the test fire
     * callbacks.
     */
    private static ShadowSurfaceView.FakeSurfaceHolder holder(ViewGroup overlay) {
        return shadowOf((SurfaceView) overlay.getChildAt(0)).getFakeSurfaceHolder();
    }

    /** Plays a 3 s movie file and lets Android show the surface; returns the overlay. */
    private static ViewGroup play(Activity activity, boolean controller) throws Exception {
        // An empty real file lets the existence check pass, while the shadow player supplies the
        // media info.
        File movie = File.createTempFile("movie", ".mp4");
        // A 3000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        NPVideoView.playVideo(movie.getPath(), false, true, false, controller, "Movie", activity);
        idle();
        // The overlay is the last view added to the content frame.
        ViewGroup overlay = (ViewGroup) content(activity).getChildAt(content(activity).getChildCount() - 1);
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(overlay);
        // Calls surfaceCreated on every registered callback, as Android would when the surface
        // appears, so that playback can start.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        return overlay;
    }

    private static MediaPlayer player() {
        // Read by reflection. The field is null once playback has finished and the player has been
        // released.
        return ReflectionHelpers.getField(NPVideoView.mVideoViewController, "mMediaPlayer");
    }

    @Test
    public void missingFileSendsErr001AndShowsNothing() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int children = content(activity).getChildCount();
        NPVideoView.playVideo("/no/such/movie.mp4", true, true, false, false, "Movie", activity);
        idle();
        assertEquals(Arrays.asList("Movie.OnMovieError: NPMOVIE_ERR_001"), UnityLog.messages());
        assertEquals(children, content(activity).getChildCount());
    }

    @Test
    public void moviePlaysPausesWithTheActivityAndFinishes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        int children = content(activity).getChildCount();
        ViewGroup overlay = play(activity, false);
        assertEquals(children + 1, content(activity).getChildCount());
        assertTrue(player().isPlaying());

        // Advances the clock by 1 s, so the position is 1000 ms when the activity pauses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.pause();
        assertFalse(player().isPlaying());
        // Going to the background destroys the surface; coming back makes a new player.
        ShadowSurfaceView.FakeSurfaceHolder holder = holder(overlay);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        controller.resume();
        idle();
        assertTrue(player().isPlaying());
        // The new player starts from the 1000 ms position reached before the pause.
        assertEquals(1000, player().getCurrentPosition());

        // The remaining 2 s of the 3 s movie run out. This sends the finish message, removes the
        // overlay and releases the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("Movie.OnMovieFinish: "), UnityLog.messages());
        assertEquals(children, content(activity).getChildCount());
        assertNull(player());
    }

    @Test
    public void controllerShowsTimesAndClosesWithFinish() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int children = content(activity).getChildCount();
        ViewGroup overlay = play(activity, true);
        View header = overlay.getChildAt(1);
        View controls = overlay.getChildAt(2);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, controls.getVisibility());
        // The ids are looked up by name in the app's resources.
        int totalId = activity.getResources().getIdentifier("totalTimeTv", "id", activity.getPackageName());
        assertEquals("00:03", ((TextView) controls.findViewById(totalId)).getText().toString());

        int closeId = activity.getResources().getIdentifier("closeButton", "id", activity.getPackageName());
        View close = header.findViewById(closeId);
        assertNotNull(close);
        close.performClick();
        assertEquals(Arrays.asList("Movie.OnMovieFinish: "), UnityLog.messages());
        assertEquals(children, content(activity).getChildCount());
    }
}
