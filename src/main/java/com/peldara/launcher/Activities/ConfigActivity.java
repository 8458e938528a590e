/*
 * Edits the launcher's game settings (nickname, chat line count, timestamp and FPS switches)
 * through IniHelper, but only while one hard-coded game package is installed. onCreate binds the
 * views and then setUserConfiguration fills them from IniHelper's launcher JSON object. The seek
 * bar positions 0, 1 and 2 stand for 5, 10 and 15 messages. Save checks the nickname and writes
 * each setting back through IniHelper, or opens MainActivity when the game is missing. Another
 * button opens the system uninstall screen for that package, and back always starts MainActivity.
 */
package com.peldara.launcher.Activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.peldara.launcher.Helpers.IniHelper;
import com.peldara.launcher.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigActivity extends AppCompatActivity {

    private IniHelper iniHelper;

    private ImageButton btnSettingsBack;
    private SeekBar sbChatMaxMessages;
    private SwitchCompat swTimeStamp;
    private SwitchCompat swShowFps;
    private EditText etUser;
    private Button btnGameDelete;
    private Button btnSave;

    /**
     * Holds the message count as text. It is set from the saved value and from seek bar moves, but
     * saving reads the seek bar position instead of this field.
     */
    private String chatMaxMessages = null;
    private String fontSize = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);

        sbChatMaxMessages = findViewById(R.id.sbChatMaxMessages);
        swShowFps = findViewById(R.id.swShowFps);
        swTimeStamp = findViewById(R.id.swTimeStamp);
        etUser = findViewById(R.id.etUser);
        btnSave = findViewById(R.id.btnSave);
        btnGameDelete = findViewById(R.id.btnGameDelete);

        // IniHelper has to exist before setUserConfiguration runs, because that method reads from
        // it.
        iniHelper = new IniHelper();

        setUserConfiguration();

        sbChatMaxMessages.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progressString lives across callbacks so that the toast shown on release repeats the
            // last mapped value. For example, position 1 gives "10". A position outside 0–2 keeps
            // the previous string.
            String progressString = "";
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (progress == 0) {
                    progressString = "5";
                } else if(progress == 1){
                    progressString = "10";
                } else if(progress == 2) {
                    progressString = "15";
                }
                chatMaxMessages = progressString;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Toast.makeText(ConfigActivity.this,progressString,Toast.LENGTH_SHORT).show();
            }

        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserConfiguration();
            }
        });

        btnGameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt
                // for that package, and the user still has to confirm.
                intent.setData(Uri.parse("package:"+"com.playvicio.game"));
                startActivity(intent);
            }
        });

    }

    private void setUserConfiguration() {
        // When the game isn't installed, the views keep their layout defaults.
        if(gtaIsInstalled()) {
            JSONObject launcherObject = iniHelper.getLauncherObject();

            String userNickname = "";
            String userProgress = "";
            boolean timeStamp = false;
            boolean showFps = false;

            // Each getter throws JSONException when its key is missing, and the values after that
            // key keep their defaults. For example, a missing "numstrings" key also leaves both
            // switches false.
            try {
                userNickname = launcherObject.getString("nickname");
                userProgress = launcherObject.getString("numstrings");
                timeStamp = launcherObject.getBoolean("timestamp");
                showFps = launcherObject.getBoolean("displayfps");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            etUser.setText(userNickname);
            chatMaxMessages = userProgress;
            // Saved values map back to seek bar positions: "10" goes to 1, "15" goes to 2, and
            // anything else goes to 0 (5 messages). That includes the empty default left by a
            // missing key.
            if(chatMaxMessages != null) {
                sbChatMaxMessages.setProgress(2);
                if(chatMaxMessages.equals("10")) {
                    sbChatMaxMessages.setProgress(1);
                } else if(chatMaxMessages.equals("15")){
                    sbChatMaxMessages.setProgress(2);
                } else {
                    sbChatMaxMessages.setProgress(0);
                }
            } else {
                sbChatMaxMessages.setProgress(0);
            }
            swTimeStamp.setChecked(timeStamp);
            swShowFps.setChecked(showFps);
        }

    }

    private void saveUserConfiguration() {
        if(gtaIsInstalled()) {
            // An invalid nickname stops the whole save, and none of the settings are written.
            // checkInput has already shown the reason in a toast.
            if(checkInput(etUser.getText().toString())) {
                iniHelper.setNickname(etUser.getText().toString());
                // Positions 0, 1 and 2 become 5, 10 and 15. Any other position would write 0.
                int maxMessages = 0;
                if(sbChatMaxMessages.getProgress() == 0) {
                    maxMessages = 5;
                } else if(sbChatMaxMessages.getProgress() == 1) {
                    maxMessages = 10;
                } else if(sbChatMaxMessages.getProgress() == 2) {
                    maxMessages = 15;
                }
                iniHelper.setNumStrings(maxMessages);
                iniHelper.setSwitchs(swTimeStamp.isChecked(), swShowFps.isChecked());
                Toast.makeText(this,"Configurações salvas com sucesso!",Toast.LENGTH_LONG).show();
            }

        } else {
            Intent it = new Intent(this,MainActivity.class);
            startActivity(it);
        }

    }

    /**
     * Walks every installed application and compares its processName with the game package. It
     * returns true on the first match and false if nothing matches.
     */
    private Boolean gtaIsInstalled() {
        List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for(int i = 0; i < packages.size(); i++) {
            if(packages.get(i).processName.equals("com.playvicio.game")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Rejects an empty nickname or one that contains a space character, showing a toast for the
     * first rule that fails. Other whitespace, such as tabs, passes.
     */
    private boolean checkInput(String nickname) {
        if(nickname.equals("")) {
            Toast.makeText(this, "Informe um nickname!", Toast.LENGTH_LONG).show();
            return false;
        }

        if(nickname.contains(" ")) {
            Toast.makeText(this, "Nickname não pode possuir espaço em branco!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity, without calling super, so this activity is not finished
        // here.
        Intent it = new Intent(this,MainActivity.class);
        startActivity(it);
    }
}
