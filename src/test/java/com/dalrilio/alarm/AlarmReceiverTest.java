/*
 * Checks under Robolectric that AlarmReceiver builds a notification from broadcast extras, and
 * that a later alarm replaces the earlier one rather than adding a second.
 */
package com.dalrilio.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest
{
    @Test
    public void aSecondAlarmReplacesTheFirstNotification()
    {
        Application context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("alarmIndex", 3).putExtra("alarmmsg", "first"));
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("alarmIndex", 4).putExtra("alarmmsg", "second"));
        // Broadcasts wait on the paused main looper, so idling it runs both receivers in the order
        // they were sent.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification remains, even though the two alarms carry different indexes, 3 and
        // 4.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("folk_go_default_noti", notification.getChannelId());
        assertEquals(context.getString(com.buzzpowder.gostop_folk.R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's request code equals the later alarm's alarmIndex, 4, and the intent
        // targets AppActivity.
        assertEquals(4, shadowOf(notification.contentIntent).getRequestCode());
        assertEquals(AppActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
