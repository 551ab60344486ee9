/*
 * Checks the dialog fragments and local notifications that the game requests. Dialogs are found by
 * tag after idle runs what was posted to the main looper. Notifications are read from the shadow
 * NotificationManager and AlarmManager. One notification is posted directly, and the other arrives
 * when its alarm's intent is handed to NotificationBroadcastReceiver by hand.
 */
package com.velvovan.DCPortableGameClient.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import com.velvovan.DCPortableGameClient.GameTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class DialogsAndNotificationsTest extends GameTest {

    private Fragment tagged(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static CharSequence message(Fragment dialogFragment) {
        // ProgressDialog extends AlertDialog, so this also reads the loading dialog's message.
        return shadowOf((AlertDialog) ((DialogFragment) dialogFragment).getDialog()).getMessage();
    }

    @Test
    public void alertsShowOneAtATime() {
        launch();
        AlertDialogFragment.showAlert("Saved", "Your game was saved.");
        idle();
        Fragment first = tagged("DIALOG");
        assertEquals("Saved", shadowOf((AlertDialog) ((DialogFragment) first).getDialog()).getTitle());
        assertEquals("Your game was saved.", message(first));

        AlertDialogFragment.showAlert("Offline", "No network.");
        idle();
        // The second alert replaces the first under the same DIALOG tag rather than stacking on
        // top of it.
        assertFalse(first.isAdded());
        assertEquals("No network.", message(tagged("DIALOG")));
    }

    @Test
    public void loadingDialogShowsAndIsDismissed() {
        launch();
        LoadingDialogFragment.showLoading("Loading...");
        idle();
        Fragment loading = tagged("LOADING");
        assertEquals("Loading...", message(loading));
        LoadingDialogFragment.dismissLoading();
        idle();
        // Dismissing removes the fragment, so it is no longer added.
        assertFalse(loading.isAdded());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void assertPosted(int id, long when) {
        Notification n = shadowOf(notifications()).getNotification(id);
        assertEquals("Energy", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your energy is full", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(when, n.when);
        assertEquals("Full!", n.tickerText.toString());
        // The tests pass useVibrate true, useSound false and userLights true, so only vibrate and
        // lights appear in the defaults.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, n.defaults);
        // The flag is masked because other flags may also be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(context().getResources().getIdentifier("icon", "drawable", context().getPackageName()), n.icon);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DCPortableGameClient.class.getName(), opens.getComponent().getClassName());
        // The userData argument, energy, comes back as the NotifyUserData extra of the intent that
        // opens the game.
        assertEquals("energy", opens.getStringExtra("NotifyUserData"));
    }

    @Test
    public void notificationForNowIsPostedAtOnce() {
        launch();
        long now = System.currentTimeMillis();
        // A time of now posts the notification at once, with no alarm in between.
        SysUtils.postLocalNotification(7, "Energy", "Your energy is full", now, "Full!", "energy", 2, true, false, true);
        assertPosted(7, now);
    }

    @Test
    public void notificationForLaterComesFromItsAlarmAndCanBeCancelled() {
        launch();
        // 3600000 ms is one hour ahead, so the notification must wait for its alarm.
        long later = System.currentTimeMillis() + 3600000;
        SysUtils.postLocalNotification(8, "Energy", "Your energy is full", later, "Full!", "energy", 2, true, false, true);
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(later, alarm.getTriggerAtMs());
        assertNull(shadowOf(notifications()).getNotification(8));

        // Hands the receiver the intent the alarm would broadcast, as Android would at trigger
        // time.
        new NotificationBroadcastReceiver().onReceive(context(), shadowOf(alarm.operation).getSavedIntent());
        assertPosted(8, later);

        SysUtils.cancelLocalNotification(8);
        // Cancelling clears both the pending alarm and the posted notification.
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        assertNull(shadowOf(notifications()).getNotification(8));
    }
}
