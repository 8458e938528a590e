package com.peldara.launcher;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;


import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets its own copy of the stand-in servers' data, the phone's shared storage at its
 * real path without the game's files, and a data partition with room for the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestCase {

    public static final String STORAGE = "/storage/emulated/0";
    public static final String GAME_FOLDER = STORAGE + "/Android/data/com.playvicio.game";

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    protected Path serverData;

    @Before
    public void setUpPhone() throws Exception {
        serverData = temporaryFolder.newFolder("server").toPath();
        copy(StandInServer.HOME.resolve("data"), serverData);
        StandInServer.start(serverData);

        preparePhone();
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
