/*
 * Starts the launcher, opens a tab by its index and checks what its controls start or write: 2 is
 * Discord, 3 Social, 5 Settings and 6 Play. Link tiles are checked through the intent they fire.
 * Settings and Play are checked through the game settings file, which installGame and
 * writeSettings prepare and readSettings parses as JSON, so the file on disk is the state that the
 * app and the test share.
 */
package com.peldara.launcher;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.peldara.launcher.Activities.ConfigActivity;
import com.peldara.launcher.Activities.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 12 to 15: the Discord, Social, Settings and Play tabs. */
public class TabsTest extends LauncherTestCase {

    @Before
    public void storageGranted() {
        // Runs before every test, so each tab below opens with storage already granted.
        grantStorage();
    }

    @Test
    public void discordTilesOpenTheirLinks() throws Exception {
        MainActivity activity = startLauncher();
        tapTab(activity, 2);

        assertTileOpens(activity, R.id.vRJ, "https://abre.ai/example-server");
        assertTileOpens(activity, R.id.vRJTwo, "https://abre.ai/example-server2");
        assertTileOpens(activity, R.id.vRJThree, "https://abre.ai/example-server3");
    }

    @Test
    public void socialTilesOpenTheirLinks() throws Exception {
        MainActivity activity = startLauncher();
        tapTab(activity, 3);

        assertTileOpens(activity, R.id.vFacebook, "https://www.facebook.com/example.page");
        assertTileOpens(activity, R.id.vInstagram, "https://www.instagram.com/example.page/");
        assertTileOpens(activity, R.id.vWhatsapp, "https://api.whatsapp.com/send?phone=5500000000000");
        assertTileOpens(activity, R.id.vYoutube, "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/");
        assertTileOpens(activity, R.id.vEmail, "https://www.gmail.com/");
    }

    @Test
    public void settingsTabReadsAndSavesGameSettings() throws Exception {
        installGame("2.00");
        writeSettings();
        MainActivity activity = startLauncher();
        tapTab(activity, 5);

        EditText user = activity.findViewById(R.id.etUser);
        SeekBar chat = activity.findViewById(R.id.sbChatMaxMessages);
        SwitchCompat timeStamp = activity.findViewById(R.id.swTimeStamp);
        SwitchCompat showFps = activity.findViewById(R.id.swShowFps);
        assertEquals("Old", user.getText().toString());
        // These values come from the file that writeSettings made; the switches show its booleans
        // as stored.
        assertEquals(1, chat.getProgress());
        assertFalse(timeStamp.isChecked());
        assertTrue(showFps.isChecked());

        user.setText("");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Informe um nickname!", ShadowToast.getTextOfLatestToast());
        user.setText("Novo Nome");
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Nickname não pode possuir espaço em branco!", ShadowToast.getTextOfLatestToast());
        // Both refused saves left the file alone, so its nickname is still Old.
        assertEquals("Old", readSettings().getJSONObject("launcher").getString("nickname"));

        user.setText("Novo");
        // The seek bar saves a count, not its position: progress 2 is written as numstrings 15.
        chat.setProgress(2);
        timeStamp.setChecked(true);
        showFps.setChecked(false);
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Configurações salvas com sucesso!", ShadowToast.getTextOfLatestToast());
        JSONObject saved = readSettings().getJSONObject("launcher");
        assertEquals("Novo", saved.getString("nickname"));
        assertEquals(15, saved.getInt("numstrings"));
        assertTrue(saved.getBoolean("timestamp"));
        assertFalse(saved.getBoolean("displayfps"));
    }

    @Test
    public void settingsWithoutSettingsFileShowDefaultsAndWriteNothing() throws Exception {
        installGame("2.00");
        MainActivity activity = startLauncher();
        tapTab(activity, 5);

        EditText user = activity.findViewById(R.id.etUser);
        // With no settings file the form opens blank and at 0, and Save creates no file.
        assertEquals("", user.getText().toString());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.sbChatMaxMessages)).getProgress());
        user.setText("Novo");
        activity.findViewById(R.id.btnSave).performClick();
        assertFalse(SETTINGS.exists());
    }

    @Test
    public void configWithoutGameOpensLauncherAndDeleteAsksUninstall() throws Exception {
        // No installGame here, so this screen runs without the game; Save with an empty nickname
        // still leads to MainActivity.
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((EditText) config.findViewById(R.id.etUser)).setText("");

        config.findViewById(R.id.btnSave).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());

        // Delete hands removal to the system with ACTION_DELETE on the game's package URI.
        config.findViewById(R.id.btnGameDelete).performClick();
        Intent delete = startedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.playvicio.game", delete.getDataString());
    }

    @Test
    public void playOnAndroid10WritesServerAndStartsGame() throws Exception {
        // SDK 29 is Android 10, the path that these two tests cover.
        reportSdk(29);
        installGame("2.00");
        writeSettings();
        MainActivity activity = startLauncher();
        tapTab(activity, 6);

        // The third play button writes its server's address and port into client.server of the
        // settings file, then starts the game's own activity by explicit component.
        activity.findViewById(R.id.btnPlayThree).performClick();

        JSONObject server = readSettings().getJSONObject("client").getJSONObject("server");
        assertEquals("server8.game.example", server.getString("ip"));
        assertEquals(7777, server.getInt("port"));
        assertEquals("com.playvicio.game/com.playvicio.launcher.MainActivity",
                startedActivity().getComponent().flattenToString());
    }

    @Test
    public void playOnAndroid10WithoutGameOpensLauncher() throws Exception {
        reportSdk(29);
        MainActivity activity = startLauncher();
        tapTab(activity, 6);

        // Without the game installed, Play starts the launcher's MainActivity instead.
        activity.findViewById(R.id.btnPlay).performClick();

        assertEquals(MainActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    /**
     * Fails unless the tap fired ACTION_VIEW with exactly this link as its data.
     */
    private static void assertTileOpens(MainActivity activity, int tile, String link) {
        activity.findViewById(tile).performClick();
        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }
}
