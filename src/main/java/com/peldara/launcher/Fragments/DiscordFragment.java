/*
 * Shows a layout with three tappable frames, each of which opens its own fixed web address through
 * an implicit view intent. onCreateView inflates the layout, looks up the frames and attaches one
 * click listener per frame, and all three listeners hand their address to openSocialApp.
 */
package com.peldara.launcher.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.peldara.launcher.R;

public class DiscordFragment extends Fragment{
    private FrameLayout vRJ, vRJTwo, vRJThree;

    public static DiscordFragment newInstance(String param1, String param2) {
        DiscordFragment fragment = new DiscordFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_discord, container, false);
        vRJ = view.findViewById(R.id.vRJ);
        vRJTwo = view.findViewById(R.id.vRJTwo);
        vRJThree = view.findViewById(R.id.vRJThree);
        vRJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialApp("https://abre.ai/example-server");
            }
        });
        vRJTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialApp("https://abre.ai/example-server2");
            }
        });
        vRJThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialApp("https://abre.ai/example-server3");
            }
        });
        return view;
    }

    /**
     * Parses the string into a Uri and starts an ACTION_VIEW intent, so the system picks the app
     * that handles the link, such as a browser. startActivity throws ActivityNotFoundException
     * when no installed app can handle it.
     */
    private void openSocialApp(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
