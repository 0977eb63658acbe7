/*
 * Turns an alarm broadcast from LocalNotification into a system notification, unless the game's
 * activity is visible. The title, text and id come from the intent extras, and tapping the
 * notification brings AppActivity back to the front and dismisses the notification.
 */
package org.cocos2dx.javascript;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;

import com.vyapari.business.game.R;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras there is nothing to show, so the broadcast is dropped.
        if (context == null || intent == null || intent.getExtras() == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Only notify while the game is not in the foreground
        if (Cocos2dxHelper.isActivityVisible()) {
            return;
        }

        Bundle bundle = intent.getExtras();
        String title = bundle.getString("title");
        String text = bundle.getString("text");
        // The "type" extra carries the id given to LocalNotification.queue; it reads as 0 if
        // absent.
        int id = bundle.getInt("type");

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentText(text).setContentTitle(title).setDefaults(Notification.DEFAULT_ALL);

        // The small icon is set on every level; the Icon-based large icon needs API level M.
        builder.setSmallIcon(R.drawable.ic_notif_small);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setLargeIcon(Icon.createWithResource(context, R.drawable.ic_notif_big));
        }
        builder.setAutoCancel(true);

        Intent appIntent = new Intent(context, AppActivity.class);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 is shared by every notification, so all of them use one PendingIntent
        // that opens the same activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // Posting with the same id replaces a notification still shown for that id.
        notificationManager.notify(id, builder.getNotification());
    }

}
