/*
 * Turns a received broadcast into a status-bar notification that shows the app name as its title
 * and the "alarmmsg" extra as its text, and opens AppActivity when tapped. Any earlier
 * notification with ID 0 is cancelled first, and the new one is posted under the same ID, so only
 * one such notification is visible. On Android 8.0 (API 26) and later, a notification channel
 * carrying the light, vibration and lock-screen settings is registered before posting. Older
 * releases use NotificationCompat and ask for the default sound instead.
 */
package com.dalrilio.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.buzzpowder.gostop_folk.R;

import org.cocos2dx.cpp.AppActivity;

public class AlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm index is used only as the PendingIntent request code below, so alarms with
        // different indexes get separate pending intents instead of sharing one.
        int nAlarmIndex = intent.getExtras().getInt("alarmIndex");
        String sAlarmMsg = intent.getExtras().getString("alarmmsg");
        String sTitle = context.getString(R.string.app_name);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // This clears the previous alarm notification, which uses the same ID 0 passed to
            // notify below, before a new one is posted.
            manager.cancel(0);
        }

        //Notification 화면으로 이동하기 위해 인텐트 설정
        Intent notificationIntent = new Intent(context, AppActivity.class);
        //이미 실행 중인 액티비티를 재사용
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT keeps a matching PendingIntent for this request code but refreshes
        // its intent. CLEAR_TOP with SINGLE_TOP brings back a running AppActivity instead of
        // stacking a second copy.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nAlarmIndex, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        //아이콘 비트맵
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // Notification channels and the Builder(context, channelId) constructor exist only from
        // API 26. Below that, lights, vibration and sound cannot come from a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String sChannelTitle = context.getString(R.string.alarm_msg_ch_title);
            String sChannelDesc = context.getString(R.string.alarm_msg_ch_desc);

            //채널 ID. 같은 ID로 다시 생성해도 기존 채널이 유지됨
            String sChannelId = "folk_go_default_noti";
            //채널 중요도
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // Creating a channel whose ID already exists leaves the existing one in place, so this
            // block can safely run on every alarm.
            NotificationChannel notificationChannel = new NotificationChannel(sChannelId, sChannelTitle, importance);
            //채널에 대한 설명
            notificationChannel.setDescription(sChannelDesc);
            //알림이 도착했을때 LED가 켜지는지
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);

            notificationChannel.enableVibration(true);

            //100ms, 200ms, 100ms, 200ms
            long[] pattern = {100, 200, 100, 200};
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait.
            notificationChannel.setVibrationPattern(pattern);
            //잠금 화면 공개 설정
            //공개 진행 : Notification.VISIBILITY_PUBLIC
            //경우에 따라 공개 진행 : Notification.VISIBILITY_PRIVATE
            //비공개 진행 : Notification.VISIBILITY_SECRET
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE); //경우에 따라 공개 진행
            //채널에 대한 설정이 끝나면 , notificationchannel을 등록(필수)
            manager.createNotificationChannel(notificationChannel);
            // setAutoCancel removes the notification when it is tapped. The channel ID must match
            // the channel registered just above, or the notification has no channel.
            manager.notify(0, new Notification.Builder(context, sChannelId)
                    .setSmallIcon(R.drawable.icon_noti)
                    .setLargeIcon(bm)
                    .setContentTitle(sTitle)
                    .setContentText(sAlarmMsg)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build());
        }
        else
        {
            // With no channel on these releases, sound is requested through setDefaults. The
            // channel's light colour and vibration pattern do not apply here.
            manager.notify(0, new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.icon_noti)
                    .setLargeIcon(bm)
                    .setContentTitle(sTitle)
                    .setContentText(sAlarmMsg)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build());
        }
    }
}
