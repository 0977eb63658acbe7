/*
 * Robolectric tests for local notifications. Each test queues one through LocalNotification, takes
 * the Intent that the scheduled alarm would fire, and hands it to LocalNotificationReceiver
 * directly. It then checks what reaches the shadow NotificationManager of a fresh AppActivity
 * built in start(). Together the tests expect a post only while the activity is paused and the
 * intent carries the queued extras, and expect the small icon to survive when the SDK level reads
 * below M.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private ActivityController<AppActivity> controller;
    private NotificationManager notificationManager;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        notificationManager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Queues id 7 with a 60000 ms delay and checks that the alarm is RTC_WAKEUP and falls within a
     * window: if the clock read 1000 before queuing and 1005 after, the trigger must lie in
     * 61000..61005. It returns the intent saved in the alarm's PendingIntent after checking that
     * it targets LocalNotificationReceiver.
     */
    private Intent queuedAlarmIntent() {
        long before = System.currentTimeMillis();
        LocalNotification.queue(7, "Title", "Text", 60000);

        AlarmManager alarmManager = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void alarmDeliveredWhilePausedPostsTheNotification() {
        Intent intent = queuedAlarmIntent();
        // pause() runs onPause, which marks the activity as not visible, so the receiver sees the
        // app in the background.
        controller.pause();

        new LocalNotificationReceiver().onReceive(controller.get(), intent);

        // Looked up under 7, the id given to queue.
        Notification notification = shadowOf(notificationManager).getNotification(7);
        assertEquals("Title", shadowOf(notification).getContentTitle());
        assertEquals("Text", shadowOf(notification).getContentText());
    }

    @Test
    public void belowApiLevelMTheNotificationStillHasItsSmallIcon() {
        Intent intent = queuedAlarmIntent();
        controller.pause();
        int sdk = Build.VERSION.SDK_INT;
        // Makes the code under test read LOLLIPOP_MR1, one level below M; the finally puts the
        // real value back so a throwing receiver cannot leak the fake level into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            new LocalNotificationReceiver().onReceive(controller.get(), intent);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertEquals(com.vyapari.business.game.R.drawable.ic_notif_small, shadowOf(notificationManager).getNotification(7).icon);
    }

    @Test
    public void nothingIsPostedInTheForegroundOrWithoutExtras() {
        Intent intent = queuedAlarmIntent();
        // Delivered while the activity is still resumed, so nothing should be posted.
        new LocalNotificationReceiver().onReceive(controller.get(), intent);

        controller.pause();
        // An intent with no extras, delivered while paused, must also post nothing.
        new LocalNotificationReceiver().onReceive(controller.get(), new Intent(controller.get(), LocalNotificationReceiver.class));

        // A count of zero shows that both deliveries above were dropped.
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
