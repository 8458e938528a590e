/*
 * Robolectric tests that feed hand-built RemoteMessage bundles to
 * FirebaseServices.onMessageReceived and read back what the shadowed NotificationManager holds.
 * The receive helper builds a notification message from gcm.n.* keys, starts a fresh service for
 * each message, and returns the notification posted with id 1. The data-only test leaves out those
 * keys and expects nothing posted.
 */
package com.peldara.launcher;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Notifications.FirebaseServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: push messages become notifications that open the launcher. */
public class FirebaseServicesTest extends LauncherTestCase {

    @Test
    public void messageShowsNotificationThatOpensLauncher() {
        Notification notification = receive("Evento hoje", "Servidor 1 às 20h");

        assertEquals("Evento hoje", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Servidor 1 às 20h", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTitleUsesFixedTitle() {
        // The null title is put into the bundle as a null gcm.n.title, so the service must supply
        // its fixed title itself.
        Notification notification = receive(null, "Manutenção");

        assertEquals("Rio de Janeiro RP", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        // With no gcm.n.* keys the bundle holds only data, and no notification may be posted.
        Bundle data = new Bundle();
        data.putString("server", "1");
        Robolectric.setupService(FirebaseServices.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // size counts every notification the manager holds, so any post at all fails the check.
        assertEquals(0, shadowOf(manager).size());
    }

    private static Notification receive(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        Robolectric.setupService(FirebaseServices.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Reading id 1 ties these tests to the service posting under that notification id.
        return shadowOf(manager).getNotification(1);
    }
}
