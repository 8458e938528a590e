/*
 * Lets the user pick one of three game servers and then launches the separately installed game
 * app. Each button passes a host name to startGta, which branches on the platform version. From
 * Android 11 (API 30) the host goes to the game as an intent extra through startAndroidRInstaller.
 * Below that, IniHelper writes the host with port 7777 into the game's settings, and then the
 * game's activity is started by component name. When the game is missing, older versions open
 * MainActivity and newer ones show an InfoDialog that leads to the Site activity.
 */
package com.peldara.launcher.Fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.peldara.launcher.Activities.MainActivity;
import com.peldara.launcher.Activities.Site;
import com.peldara.launcher.Dialogs.InfoDialog;
import com.peldara.launcher.Helpers.IniHelper;
import com.peldara.launcher.R;

import java.util.List;
import java.util.Objects;

public class PlayFragment extends Fragment{

    private View btnPlay, btnPlayTwo, btnPlayThree;
    private IniHelper iniHelper;

    public static PlayFragment newInstance(String param1, String param2) {
        PlayFragment fragment = new PlayFragment();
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
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        // A new instance is made on each view inflation, and startGta uses it only on the
        // pre-Android-11 path.
        iniHelper = new IniHelper();
        btnPlay = view.findViewById(R.id.btnPlay);
        btnPlayTwo = view.findViewById(R.id.btnPlayTwo);
        btnPlayThree = view.findViewById(R.id.btnPlayThree);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGta("server4.game.example");
            }
        });
        btnPlayTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGta("server7.game.example");
            }
        });
        btnPlayThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGta("server8.game.example");
            }
        });
        return view;
    }

    private void startGta(String ipServer){
        // VERSION_CODES.R is API 30. From there on, the launch intent carries the server. Below
        // it, the installed-app scan decides between launching the game and falling back to
        // MainActivity.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R )
            startAndroidRInstaller( ipServer );
        else {
            if (gtaIsInstalled()) {
                // The host and port are written before startActivity, so they are already stored
                // when the game activity launches. The port is 7777 for all three buttons.
                iniHelper.setServer(ipServer, 7777);
                // The action string is set, but setComponent makes the intent explicit, so the
                // named activity is started directly. unflattenFromString splits the package and
                // the class name at the slash.
                Intent intent = new Intent("com.playvicio.game");
                intent.setComponent(
                        ComponentName.unflattenFromString( "com.playvicio.game/com.playvicio.launcher.MainActivity" )
                );
                startActivity(intent);
            } else
                startActivity(new Intent(getActivity(), MainActivity.class));
        }
    }

    private void startAndroidRInstaller(String ipServer){
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and that null is what selects the dialog branch.
        Intent intent = getActivity ().getPackageManager ()
            .getLaunchIntentForPackage ( "com.playvicio.game" );
        if( intent != null ){
            // The game receives playGta=true and the chosen host under the key ip. No port is sent
            // on this path.
            intent.putExtra ( "playGta", true );
            System.out.println ( ipServer );
            intent.putExtra( "ip", ipServer );
            startActivity ( intent );
        } else {
            InfoDialog infoDialog = new InfoDialog (getActivity());
            infoDialog.setTitle ( "Atenção!" );
            infoDialog.setContent ( "Android 11 detectado, você será redirecionado a uma página para instalação!" );
            // The cancel button is hidden and deactivated, so confirm is the only choice the
            // dialog offers.
            infoDialog.getCancelButton ().setVisibility ( View.INVISIBLE );
            infoDialog.getCancelButton ().setActivated ( false );
            infoDialog.getConfirmButton ().setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed first, and then the Site activity is started.
                    infoDialog.dialogDismiss ();
                    Intent i = new Intent ( getActivity (), Site.class );
                    startActivity ( i );
                }
            } );
            infoDialog.dialogShow ();
        }
    }

    /**
     * Walks every installed application and matches on processName, which by default equals the
     * package name. requireNonNull throws if the fragment has no context, for example when it is
     * detached. The Boolean it returns is unboxed by the caller's if.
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
