/*
 * Schedules a one-shot local notification: the title, text and id go into a broadcast intent for
 * LocalNotificationReceiver, which an AlarmManager wakeup alarm fires after the given delay.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LocalNotification {

    /**
     * Returns without scheduling anything if there is no current activity or no alarm service.
     */
    public static void queue(int id, String title, String text, int delay) {
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(activity, LocalNotificationReceiver.class);
        Bundle extras = new Bundle();
        extras.putString("title", title);
        extras.putString("text", text);
        extras.putInt("type", id);
        intent.putExtras(extras);
        // Using the id as the request code means a repeat call with the same id updates the extras
        // and replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The delay is in milliseconds from now, and RTC_WAKEUP fires even while the device
        // sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + delay, pendingIntent);
    }

}
