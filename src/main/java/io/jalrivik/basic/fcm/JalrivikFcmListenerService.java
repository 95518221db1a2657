/*
 * Turns each incoming FCM data message into a system notification: onMessageReceived reads the
 * "message" entry of the data payload as JSON, parses it with Gson into a ReserveCallback and
 * hands it to showNotification. That method builds a one-shot PendingIntent that opens
 * MainActivity with the message id attached, then posts a notification whose text is the message
 * body. The message id, narrowed to int, serves as both the PendingIntent request code and the
 * notification id. Messages with different ids therefore show as separate notifications, while a
 * repeated id replaces the earlier notification and its intent.
 */
package io.jalrivik.basic.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.MainActivity;

import java.util.Map;

import model.ReserveCallback;

public class JalrivikFcmListenerService extends FirebaseMessagingService
{
    private void showNotification(ReserveCallback gcmMessage)
    {
        Intent intent = new Intent(this, MainActivity.class);
        // MainActivity can read this extra to learn which message was tapped.
        intent.putExtra("GCM_MESSAGE_ID", gcmMessage.getId());
        String message = gcmMessage.getMessage();

        // If MainActivity is already in the task, the activities above it are cleared instead of a
        // second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE only exists from API 23, so older versions get FLAG_ONE_SHOT alone.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getActivity(this, (int)gcmMessage.getId(), intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, (int)gcmMessage.getId(), intent, PendingIntent.FLAG_ONE_SHOT);
        // The app name string doubles as the channel id, so every message posts to the same
        // channel.
        final String NOTIFICATION_CHANNEL_ID = getString(R.string.app_name);

        final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSound(sound)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels are only needed from Android O; this one is created again on every message,
        // with its description set to that message's text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), importance);
            notificationChannel.setDescription(message);
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // Narrowing the long id to int means two ids that differ only in their upper 32 bits share
        // one notification slot.
        notificationManager.notify((int)gcmMessage.getId(), notificationBuilder.build());
    }


    @Override
    public void onMessageReceived(RemoteMessage data)
    {
        data.getFrom();
        Map receivedMap = data.getData();
        // The payload's "message" value is itself a JSON string, which Gson parses as a second
        // step.
        String messageJson = (String)receivedMap.get("message");
        ReserveCallback gcmMessage = new Gson().fromJson(messageJson, ReserveCallback.class);
        showNotification(gcmMessage);
    }
}
