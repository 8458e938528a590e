package com.peldara.launcher;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Services.DownloadService;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own copy of the stand-in servers' data, the phone's shared storage at its
 * real path without the game's files, and a data partition with room for the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestCase {

    public static final String STORAGE = "/storage/emulated/0";
    public static final String GAME = "com.playvicio.game";
    public static final String GAME_FOLDER = STORAGE + "/Android/data/" + GAME;
    public static final File SETTINGS = new File(GAME_FOLDER + "/files/SAMP/settings.json");
    /** The game's settings as a player left them. */
    public static final String GAME_SETTINGS = "{\"client\":{\"server\":{\"ip\":\"server4.game.example\",\"port\":7777}},"
            + "\"launcher\":{\"nickname\":\"Old\",\"numstrings\":10,\"timestamp\":false,\"displayfps\":true}}";
    private static final int SDK = Build.VERSION.SDK_INT;

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    protected Path serverData;
    private HttpContext held;
    private final CountDownLatch released = new CountDownLatch(1);

    @Before
    public void setUpPhone() throws Exception {
        serverData = temporaryFolder.newFolder("server").toPath();
        copy(StandInServer.HOME.resolve("data"), serverData);
        StandInServer.start(serverData);
        // Each test's app has its own broadcasts, as it has its own Application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);

        preparePhone();
    }

    @After
    public void restoreSdk() {
        reportSdk(SDK);
    }

    @After
    public void stopHolding() {
        released.countDown();
        if (held != null) held.getServer().removeContext(held);
    }

    /** A slow server: the stand-in holds its answers to this path until release(). */
    protected void holdAnswers(String path) {
        HttpServer server = ReflectionHelpers.getStaticField(StandInServer.class, "server");
        held = server.createContext(path, exchange -> {
            try {
                released.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StandInServer.answer(exchange);
        });
    }

    protected void release() {
        released.countDown();
    }

    /** Android 10 and lower: the SDK level that the app reads, until the test ends. */
    public static void reportSdk(int sdk) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** The stand-in backend's answer for this test only. */
    protected void backendAnswers(String json) throws IOException {
        Files.write(serverData.resolve("api.launcher-backend.example/api/launcher.php?auth=YOUR_API_KEY"),
                json.getBytes(StandardCharsets.UTF_8));
    }

    /** What the phone has: shared storage without the game's files, and room on /data. */
    public static void preparePhone() throws IOException {
        new File(STORAGE + "/Download").mkdirs();
        new File(STORAGE + "/Android/data").mkdirs();
        new File(STORAGE + "/Download/.RJRP.zip").delete();
        new File(STORAGE + "/Download/.updateRJ.apk").delete();
        delete(new File(GAME_FOLDER));
        setFreeSpace(4L * 1024 * 1024 * 1024);
    }

    public static void setFreeSpace(long bytes) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    public static void grantStorage() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installs the game with a launcher activity, as the phone's package manager has it. */
    public static void installGame(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.processName = GAME;
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(GAME, "com.playvicio.launcher.MainActivity");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    public static void writeSettings() throws IOException {
        SETTINGS.getParentFile().mkdirs();
        Files.write(SETTINGS.toPath(), GAME_SETTINGS.getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject readSettings() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(SETTINGS.toPath()), StandardCharsets.UTF_8));
    }

    public static MainActivity startLauncher() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher sets itself up once the backend answers, and shows the news last.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.ivNews) != null);
        return activity;
    }

    /** Taps a tab of the bottom bar: 1 Store, 2 Discord, 3 Social, 4 Home, 5 Settings, 6 Play, 7 Info. */
    public static void tapTab(MainActivity activity, int tab) throws InterruptedException {
        ViewGroup bar = activity.findViewById(R.id.bottomNavigation);
        bar.getChildAt(tab - 1).performClick();
        settle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest info dialog (title, content, confirm, cancel) still showing, or null. */
    public static Dialog infoDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.tvDialogContent) != null) return dialog;
        }
        return null;
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Checks what the newest info dialog says, then taps its confirm button. */
    public static void confirm(String content) throws InterruptedException {
        Dialog dialog = infoDialog();
        assertEquals(content, text(dialog, R.id.tvDialogContent));
        tap(dialog, R.id.btnDialogConfirm);
    }

    /** The download the app started last. */
    public static Intent startedDownload() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    public static void tap(Dialog dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        settle();
    }

    /** The newest activity the app started. */
    public static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the service the app started last, as the phone would, until a dialog asks the user. */
    public static void runStartedDownload() throws InterruptedException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        waitFor(() -> infoDialog() != null || latestDialog().findViewById(R.id.etInputDialogNickame) != null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        settle();
    }

    /** Runs the main looper until the app's background work (requests, images, files) settles. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
