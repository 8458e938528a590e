/*
 * Edits the game's player settings (nickname, chat message count, timestamp switch and FPS switch)
 * stored through IniHelper, and offers to uninstall the game package. onCreateView binds the views
 * and calls setUserConfiguration, which copies IniHelper's launcher JSON into the widgets only
 * when the game is installed. The Save button calls saveUserConfiguration, which validates the
 * nickname with checkInput and writes each value back. The seek bar stores the chat count as
 * positions 0, 1 and 2, which stand for 5, 10 and 15 messages. The listener, the loader and the
 * saver each repeat this mapping, so the three must stay in step.
 */
package com.peldara.launcher.Fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Helpers.IniHelper;
import com.peldara.launcher.R;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment{
    private EditText etUser;
    private SeekBar sbChatMaxMessages;
    private SwitchCompat swShowFps, swTimeStamp;
    private Button btnSave, btnGameDelete;
    private IniHelper iniHelper;

    /**
     * chatMaxMessages holds the last chosen count as text ("5", "10" or "15"). Both the seek bar
     * listener and setUserConfiguration set it.
     */
    private String fontSize = null, chatMaxMessages = null;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        sbChatMaxMessages 	= view.findViewById(R.id.sbChatMaxMessages);
        swShowFps 			= view.findViewById(R.id.swShowFps);
        swTimeStamp 		= view.findViewById(R.id.swTimeStamp);
        etUser 				= view.findViewById(R.id.etUser);
        btnSave 			= view.findViewById(R.id.btnSave);
        btnGameDelete 		= view.findViewById(R.id.btnGameDelete);
        iniHelper           = new IniHelper();

        // This runs before the seek bar listener is attached, so the setProgress calls made while
        // loading trigger no listener and show no toast.
        setUserConfiguration();

        sbChatMaxMessages.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener () {
            // text is kept across callbacks so onStopTrackingTouch can show the value reached
            // while dragging. A progress outside 0 to 2 leaves the previous text in place.
            String text = "";
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0){
                    text = "5";
                } else if (progress == 1){
                    text = "10";
                } else if (progress == 2){
                    text = "15";
                }
                chatMaxMessages = text;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The count is shown once, when the finger is lifted, rather than on every step.
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // view is the layout inflated in onCreateView, captured here and used as the
                // toast's context.
                saveUserConfiguration( view );
            }
        });

        btnGameDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DELETE with a package: URI asks the system to show its uninstall prompt
                // for that package. The removal happens only if the user confirms it.
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:com.playvicio.game"));
                startActivity(intent);
            }
        });

        return view;
    }

    private void setUserConfiguration(){
        if( gtaIsInstalled() ){
            JSONObject info = iniHelper.getLauncherObject();
            String nickname = "", chatMaxMessages = "";
            boolean switchTimeStamp = false, switchDisplayFps = false;
            // All four keys are read in one try block, so a missing key skips every read after it
            // and leaves those values at their defaults: empty strings and switches off. For
            // example, if nickname is missing, none of the four values is read.
            try {
                nickname 			= info.getString("nickname");
                chatMaxMessages 	= info.getString("numstrings");
                switchTimeStamp 	= info.getBoolean("timestamp");
                switchDisplayFps 	= info.getBoolean("displayfps");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            etUser.setText( nickname );
            // The local variable shadows the field, so this line copies the value read from the
            // JSON into the field.
            this.chatMaxMessages = chatMaxMessages;
            if( this.chatMaxMessages != null ){
                sbChatMaxMessages.setProgress(2);
                // Any count other than "10" or "15", including "5" and an empty string, maps to
                // position 0.
                int index = 0;
                if( this.chatMaxMessages.equals("10") )
                    index = 1;
                else if( this.chatMaxMessages.equals("15") )
                    index = 2;
                sbChatMaxMessages.setProgress( index );
            } else
                sbChatMaxMessages.setProgress( 0 );
            swTimeStamp.setChecked(   switchTimeStamp );
            swShowFps.setChecked(     switchDisplayFps  );
        }
    }

    private void saveUserConfiguration( View view ){
        if( gtaIsInstalled() ){
            if( checkInput( etUser.getText().toString() ) ){
                iniHelper.setNickname( etUser.getText().toString() );
                // Turns the position back into a count. For example, position 1 stores 10. Any
                // position outside 0 to 2 would store 0.
                int p = sbChatMaxMessages.getProgress();
                int chatMaxMessages = 0;
                if (p == 0)
                    chatMaxMessages = 5;
                else if (p == 1)
                    chatMaxMessages = 10;
                else if (p == 2)
                    chatMaxMessages = 15;
                iniHelper.setNumStrings( chatMaxMessages );
                iniHelper.setSwitchs(  swTimeStamp.isChecked(), swShowFps.isChecked() );
                Toast.makeText(
                        view.getContext(),
                        "Configurações salvas com sucesso!",
                        Toast.LENGTH_LONG
                ).show ();
            }
        } else {
            // When the game is not installed, nothing is saved and MainActivity opens instead.
            startActivity(new Intent(getContext(), MainActivity.class));
        }
    }

    /**
     * Rejects an empty nickname or one that contains a space character, and shows a toast with the
     * reason. Other whitespace, such as a tab, passes. In every other case it returns true.
     */
    private boolean checkInput(String input){
        if( input.equals("") ){
            Toast.makeText(
                    getContext(),
                    "Informe um nickname!",
                    Toast.LENGTH_LONG ).show ();
            return false;
        }
        if( input.contains ( " " ) ){
            Toast.makeText (
                    getContext (),
                    "Nickname não pode possuir espaço em branco!",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return  true;
    }

    /**
     * This is the same installed-package scan as in PlayFragment. Both setUserConfiguration and
     * saveUserConfiguration call it, so the application list is fetched again on each load and on
     * each save.
     */
    private Boolean gtaIsInstalled(){
        List<ApplicationInfo> packList = Objects.requireNonNull(getContext()).getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA );
        for (int i=0; i < packList.size(); i++) {
            ApplicationInfo packInfo = packList.get(i);
            if (packInfo.processName.equals( "com.playvicio.game") )
                return true;
        }
        return false;
    }
}
