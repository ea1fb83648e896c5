/*
 * Tests push messaging in Robolectric. Each test starts MainActivity and calls NPPushMessager.init
 * with the object name "Push" and a sender id. It then drives one area: token registration, local
 * alarms, notifications posted when alarms fire, or remote push broadcasts. Results are read from
 * UnityLog messages, the shadow alarm and notification managers, and started intents. The main
 * looper is idled after each call so that posted work has run before the asserts.
 */
package jp.torrevia.neptune.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import jp.torrevia.neptune.MainActivity;
import jp.torrevia.neptune.UnityLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Runs every task queued on the main looper, so work that NPPushMessager posts there is done
     * before the next assert.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes MainActivity through create, start and resume before init, and the looper is
     * idled so init's posted work has finished.
     */
    private static Activity start(String senderId) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NPPushMessager.init("Push", senderId, activity);
        idle();
        return activity;
    }

    /**
     * The result can arrive off the main thread, so this polls up to 200 rounds of 10 ms (about 2
     * s) until the log holds count messages. It returns every message logged so far, not just new
     * ones, which is why the second call in a test passes 2.
     */
    private static List<String> deviceToken(Activity activity, int count) throws InterruptedException {
        NPPushMessager.getDeviceToken("OnToken", "OnError", activity);
        for (int i = 0; i < 200 && UnityLog.messages().size() < count; i++) {
            Thread.sleep(10);
            idle();
        }
        return UnityLog.messages();
    }

    @Test
    public void registrationSendsTheIdThenTheCachedOne() throws Exception {
        Activity activity = start("1234");
        List<String> messages = deviceToken(activity, 1);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Push.OnToken: 1234"));
        // The second request must resend the identical id. A fresh register call would produce a
        // different UUID, so equality shows the first id was cached.
        assertEquals(Arrays.asList(messages.get(0), messages.get(0)), deviceToken(activity, 2));
    }

    @Test
    public void emptySenderIdSendsTheError() throws Exception {
        List<String> messages = deviceToken(start(""), 1);
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).startsWith("Push.OnError: java.io.IOException"));
    }

    @Test
    public void localMessagesSetAlarmsThatCanBeListedAndCancelled() {
        Activity activity = start("1234");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // now is taken before scheduling, and 60 seconds should give now + 60000 ms, allowed 5000
        // ms of slack.
        long now = System.currentTimeMillis();
        NPPushMessager.sendLocalMessage("once", 60, activity);
        idle();
        ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, once.getType());
        assertEquals(now + 60000, once.getTriggerAtMs(), 5000);
        assertEquals(0, once.getIntervalMs());
        assertEquals("once", shadowOf(once.operation).getSavedIntent().getStringExtra("msg"));

        NPPushMessager.sendLocalMessage(2, "hourly", 0, activity);
        idle();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());
        // A message sent without a request code is expected not to appear in the registered-code
        // list.
        assertEquals("", NPPushMessager.getRegisterNotification());

        NPPushMessager.sendLocalMessageRequestCode(7, "seven", 10, activity);
        NPPushMessager.sendLocalMessageRequestCode(9, "nine", 10, activity);
        idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
        String codes = NPPushMessager.getRegisterNotification();
        // The two codes may be listed in either order.
        assertTrue(codes, codes.equals("7,9") || codes.equals("9,7"));

        // Cancelling code 7 must drop both its list entry and its alarm, leaving only "nine".
        NPPushMessager.cancelNotification(activity, 7);
        idle();
        assertEquals("9", NPPushMessager.getRegisterNotification());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("nine", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("msg"));

        NPPushMessager.sendLocalMessage(1, "half", 0, activity);
        // cancelAllNotification is expected to clear every alarm, including one sent without a
        // request code, and to empty the list.
        NPPushMessager.cancelAllNotification(activity);
        idle();
        assertEquals("", NPPushMessager.getRegisterNotification());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void localPushAlarmPostsNotificationsWithRotatingIds() throws Exception {
        // Resets the NotificationIdManager singleton so that ids start fresh, whatever earlier
        // tests in the same process did.
        ReflectionHelpers.setStaticField(NotificationIdManager.class, "instance", null);
        Activity activity = start("1234");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (int i = 1; i <= 11; i++) {
            NPPushMessager.sendLocalMessageRequestCode(i, "m" + i, 0, activity);
            idle();
            // Sends the alarm's PendingIntent directly, as the alarm firing would.
            shadowOf(am).getNextScheduledAlarm().operation.send();
            idle();
        }
        // 11 alarms give 10 notifications because ids are expected to cycle through 1..10. m1..m10
        // take ids 1..10, then m11 reuses id 1 and replaces m1.
        assertEquals(10, shadowOf(nm).getAllNotifications().size());
        assertEquals("m11", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("m10", shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("AppOmega", shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TITLE));
        // A fired alarm is expected to leave the registered-code list.
        assertEquals("", NPPushMessager.getRegisterNotification());
    }

    /**
     * Fakes a GCM delivery broadcast carrying "hello" and, when given, forceDialogPush. It expects
     * the receiver to start GCMIntentService, runs that intent synchronously, and returns the
     * activity it started, or null.
     */
    private static Intent push(Activity activity, String forceDialog) {
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(activity.getPackageName())
                .putExtra("message", "hello");
        if (forceDialog != null) {
            received.putExtra("forceDialogPush", forceDialog);
        }
        activity.sendBroadcast(received);
        idle();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, service).handleIntent();
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void remotePushIsANotificationOrWhileAsleepADialog() {
        Activity activity = start("1234");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A non-interactive screen makes the device look asleep, the case in which a dialog may be
        // shown.
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        // forceDialogPush "no" is expected to post a notification and start no activity.
        assertNull(push(activity, "no"));
        assertEquals("hello", shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID)
                .extras.getString(Notification.EXTRA_TEXT));

        Intent dialogIntent = push(activity, "TRUE");
        assertEquals(PushDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());

        // Once dialog push is turned on, a push with no forceDialogPush extra should still open
        // the dialog while asleep.
        NPPushMessager.dialogPush(activity, true);
        idle();
        dialogIntent = push(activity, null);
        PushDialogActivity dialogActivity = Robolectric.buildActivity(PushDialogActivity.class, dialogIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertEquals("AppOmega", shadowOf(dialog).getTitle().toString());
        // The positive button is expected to start MainActivity and finish the dialog activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(dialogActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogActivity.isFinishing());
    }
}
