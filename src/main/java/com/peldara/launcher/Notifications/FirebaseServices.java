/*
 * Turns each incoming push message into a local notification. onMessageReceived skips messages
 * with no notification part and supplies a fallback title, then mostratNotificacion builds the
 * notification on channel "101" with a tap action that launches MainActivity.
 */
package com.peldara.launcher.Notifications;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.R;

/**
 * Shows each received push message that has a notification part as a local notification that
 * opens MainActivity when tapped.
 */
public class FirebaseServices extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "101";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() == null) return;
        String title = remoteMessage.getNotification().getTitle();
        // Only the title gets a fallback; a missing body is passed on as null and the notification
        // simply shows no text line.
        if (title == null) title = "Rio de Janeiro RP";
        mostratNotificacion(title, remoteMessage.getNotification().getBody());
    }

    private void mostratNotificacion(String titulo, String cuerpoMensaje) {
        Intent i = new Intent(this, MainActivity.class);
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TASK
        // discards any existing task so MainActivity opens as its only screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent intent = PendingIntent.getActivity(this,
                0,
                i,
                0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app)
                .setContentTitle(titulo)
                .setContentText(cuerpoMensaje)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(intent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(FirebaseServices.this);
        // The fixed id 1 means each new message replaces the notification still showing instead of
        // stacking beside it.
        notificationManagerCompat.notify(1, builder.build());
    }
}
