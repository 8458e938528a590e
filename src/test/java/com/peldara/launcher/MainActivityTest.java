/*
 * Robolectric tests that start MainActivity against served backend answers and check what its
 * first run does. Each test sets the storage permission, the reported SDK level, the installed
 * game and the backend answer before starting the launcher, then checks the dialog that follows,
 * the activity or download intent the app starts, or the fragment shown. Tests that never call
 * reportSdk run at the runner's own SDK level, which their names treat as the Android 11 path.
 */
package com.peldara.launcher;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Activities.Site;
import com.peldara.launcher.Fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 2, 6, 7 and 17: the launcher's start, its version checks and the Android 11 path. */
public class MainActivityTest extends LauncherTestCase {

    @Test
    public void startShowsTabsNewsAndCleansCache() throws Exception {
        // The file sits two folders deep in the cache, so the old folder vanishing shows that
        // nested folders are removed too, not just files.
        File cached = new File("/data/data/com.peldara.launcher/cache/old/file");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        grantStorage();

        MainActivity activity = startLauncher();

        ViewGroup bar = activity.findViewById(R.id.bottomNavigation);
        // Seven children, one for each tab that tapTab numbers from 1.
        assertEquals(7, bar.getChildCount());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(shown instanceof HomeFragment);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Notification channel 101 must exist once the launcher has started.
        assertNotNull(notifications.getNotificationChannel("101"));
        assertFalse(new File("/data/data/com.peldara.launcher/cache/old").exists());

        Dialog news = latestDialog();
        // The news image loads in the background, so the test waits for its drawable before
        // asserting on it.
        waitFor(() -> ((ImageView) news.findViewById(R.id.ivNews)).getDrawable() != null);
        assertNotNull(((ImageView) news.findViewById(R.id.ivNews)).getDrawable());
        tap(news, R.id.btnNewsClose);
        assertFalse(news.isShowing());
    }

    @Test
    public void startAsksForStorageBeforeInit() throws Exception {
        // Without grantStorage the launcher asks for write storage and shows no info dialog, so
        // its setup waits on the permission.
        MainActivity activity = startLauncher();

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(infoDialog());
    }

    @Test
    public void backendUnreachableFallsBackToDefaults() throws Exception {
        // Deleting the backend's answer file makes that request fail, so the launcher falls back
        // to its default data.
        Files.delete(serverData.resolve("api.launcher-backend.example/api/launcher.php?auth=YOUR_API_KEY"));
        grantStorage();
        reportSdk(29);

        startLauncher();

        // The fallback says nothing of versions, so the launcher counts as current and the game
        // install starts from the default data link.
        confirm("Você não possui o GTA instalado, deixe que façamos isso para você.");
        Intent download = startedDownload();
        assertEquals("https://cdn2.game-assets.example/RJRP.zip", download.getStringExtra("link"));
    }

    @Test
    public void outdatedLauncherOpensItsStorePage() throws Exception {
        // 1.0.3 differs from the app's own version, 1.0.2 as the info tab test reads it, so the
        // launcher is told to update.
        backendAnswers("{\"launcherVersion\": \"1.0.3\", \"isUpdated\": true}");
        grantStorage();

        startLauncher();
        confirm("Seu launcher está desatualizado, você será redirecionado para playstore para atualizar!");

        Intent store = startedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.peldara.launcher", store.getDataString());
    }

    @Test
    public void slowBackendDoesNotHoldTheStart() throws Exception {
        backendAnswers("{\"launcherVersion\": \"1.0.3\", \"isUpdated\": true}");
        grantStorage();
        // Answers to the backend path wait until release, so the activity must build and show its
        // bottom bar before any answer arrives.
        holdAnswers("/api/launcher.php");

        // Built directly because startLauncher would wait for the news dialog, which the held
        // answer delays.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.findViewById(R.id.bottomNavigation).isShown());
        // Releasing lets the held request finish, after which the outdated-launcher dialog
        // appears.
        release();
        waitFor(() -> infoDialog() != null);
        confirm("Seu launcher está desatualizado, você será redirecionado para playstore para atualizar!");
    }

    @Test
    public void android11LaunchesCurrentGameWithItsExtras() throws Exception {
        // Version 2.00 counts as current, while 1.00 in the next test counts as outdated.
        installGame("2.00");
        writeSettings();
        grantStorage();

        MainActivity activity = startLauncher();
        // With a current game installed, the launcher opens the game's package as soon as it
        // starts.
        assertEquals(GAME, startedActivity().getComponent().getPackageName());

        tapTab(activity, 5);
        // The Settings tab starts the game with toSettings set rather than showing a fragment of
        // its own.
        assertTrue(startedActivity().getBooleanExtra("toSettings", false));

        tapTab(activity, 6);
        activity.findViewById(R.id.btnPlayTwo).performClick();
        Intent play = startedActivity();
        assertEquals(GAME, play.getComponent().getPackageName());
        assertTrue(play.getBooleanExtra("playGta", false));
        // The ip extra is server7.game.example, not the server4 address saved in the game's
        // settings.
        assertEquals("server7.game.example", play.getStringExtra("ip"));
    }

    @Test
    public void android11OutdatedGameOpensSite() throws Exception {
        installGame("1.00");
        grantStorage();

        startLauncher();
        confirm("Seu GTA está desatualizado, você será redirecionado a uma página para atualizar!");

        assertEquals(Site.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void android11WithoutGameOpensSiteWithGamePage() throws Exception {
        grantStorage();

        startLauncher();
        confirm("Android 11 detectado, você será redirecionado a uma página para instalação!");

        Intent intent = startedActivity();
        assertEquals(Site.class.getName(), intent.getComponent().getClassName());
        // Building Site from the started intent shows which page it loads.
        Site site = Robolectric.buildActivity(Site.class, intent).setup().get();
        WebView webView = site.findViewById(R.id.wvSite);
        assertEquals("https://www.game-site.example", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void infoTabShowsVersion() throws Exception {
        grantStorage();
        MainActivity activity = startLauncher();

        tapTab(activity, 7);

        // The version text is read through the activity, since the info fragment's view joins its
        // hierarchy once the tab is tapped.
        assertEquals("Versão 1.0.2", ((TextView) activity.findViewById(R.id.tvInfoVersion)).getText().toString());
    }
}
