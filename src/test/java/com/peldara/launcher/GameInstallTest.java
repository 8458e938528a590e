/*
 * Robolectric tests that drive MainActivity at a reported SDK level of 29 with storage granted,
 * through the game's first install, its update and the download's failure dialogs. Each test
 * starts the launcher, confirms the dialog it shows, then runs the started DownloadService by hand
 * through runStartedDownload and checks the next dialog, the download intent's extras or the
 * install intent the app starts. Free space on the data partition is set with setFreeSpace before
 * the launcher starts.
 */
package com.peldara.launcher;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 3, 4 and 5: the game's install and update on Android 10 and lower, and their failures. */
public class GameInstallTest extends LauncherTestCase {

    /**
     * JUnit runs this after the base class's setup has prepared the phone, and the base class puts
     * the real SDK level back after each test.
     */
    @Before
    public void android10() {
        grantStorage();
        reportSdk(29);
    }

    @Test
    public void installDownloadsExtractsAsksNicknameAndInstallsApk() throws Exception {
        startLauncher();
        confirm("Você não possui o GTA instalado, deixe que façamos isso para você.");
        // The progress bar shows as soon as the download is started, before the service is run by
        // hand.
        assertTrue(latestDialog().findViewById(R.id.pbDownloadProgress).isShown());

        runStartedDownload();

        assertTrue(new File(GAME_FOLDER + "/files/SAMP/main.scm").exists());
        Dialog nickname = latestDialog();
        EditText input = nickname.findViewById(R.id.etInputDialogNickame);
        tap(nickname, R.id.btnInputDialogConfirm);
        // Three taps check the nickname rules in order: empty text is refused, then a name with a
        // space, and only a name without spaces is written to settings.json under
        // launcher.nickname.
        assertEquals("Infome um nickname!", ShadowToast.getTextOfLatestToast());
        input.setText("Jo Ninguem");
        tap(nickname, R.id.btnInputDialogConfirm);
        assertEquals("Nickname não pode possuir espaço em branco!", ShadowToast.getTextOfLatestToast());
        input.setText("JoNinguem");
        tap(nickname, R.id.btnInputDialogConfirm);
        assertEquals("JoNinguem", readSettings().getJSONObject("launcher").getString("nickname"));

        assertInstallAsked("content://com.peldara.launcher.provider/storage/Android/data/com.playvicio.game/files/SAMP/RJ.apk");
    }

    @Test
    public void updateDownloadsApkWithoutSpaceCheck() throws Exception {
        installGame("1.00");
        // 1024 * 1024 bytes is 1 MiB, far too little for the install, so reaching the install
        // prompt shows that an update skips the space check.
        setFreeSpace(1024 * 1024);

        startLauncher();
        confirm("Seu GTA está desatualizado, clique em confirmar para atualizar!");
        Intent download = startedDownload();
        assertEquals("https://cdn.game-assets.example/updateRJ.apk", download.getStringExtra("link"));
        assertTrue(download.getBooleanExtra("isUpdate", false));

        runStartedDownload();

        assertInstallAsked("content://com.peldara.launcher.provider/storage/Download/.updateRJ.apk");
    }

    @Test
    public void serverErrorOffersToTryAgain() throws Exception {
        // Removing the archive from the served data makes its download fail on the server side.
        Files.delete(serverData.resolve("cdn2.game-assets.example/RJRP.zip"));

        assertDownloadEndsWith("Ocorreu um erro durante o download, deseja tentar novamente?");
    }

    @Test
    public void tooLittleSpaceAsksToFreeSome() throws Exception {
        // 1024L * 1024 * 1024 bytes is 1 GiB, registered as 262144 blocks of 4096 bytes, which is
        // less than the 1,3GB the message asks for.
        setFreeSpace(1024L * 1024 * 1024);

        assertDownloadEndsWith("Seu dispositivo não possui espaço suficiente, libere pelo menos 1,3GB de espaço e após isso clique em aceitar!");

        // The retry ends the same way, and asks once, not once for each download started.
        runStartedDownload();
        // Only dialogs still showing with the info content view count, so dismissed prompts and
        // the news dialog are left out.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.tvDialogContent) != null).count());
    }

    private void assertDownloadEndsWith(String message) throws Exception {
        startLauncher();
        // The first info dialog is the install prompt; confirming it starts the archive download.
        tap(infoDialog(), R.id.btnDialogConfirm);

        runStartedDownload();

        confirm(message);
        // Confirming the failure dialog starts a new download of the same archive link.
        assertEquals("https://cdn2.game-assets.example/RJRP.zip", startedDownload().getStringExtra("link"));
    }

    /**
     * Checks the last info dialog's title, then that confirming it starts a VIEW intent carrying
     * the given APK URI.
     */
    private static void assertInstallAsked(String apk) throws Exception {
        Dialog last = infoDialog();
        assertEquals("Último Passo!", text(last, R.id.tvDialogTitle));
        tap(last, R.id.btnDialogConfirm);
        Intent install = startedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk, install.getDataString());
    }
}
