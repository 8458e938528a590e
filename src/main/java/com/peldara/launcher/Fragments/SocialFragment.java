/*
 * Shows five tappable frames, and each one opens a fixed external page or contact link through an
 * implicit view intent. onCreateView inflates the layout, binds the frames and attaches one
 * listener per frame, each of which passes its address to openSocialApp.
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

public class SocialFragment extends Fragment{

    /**
     * These fields are package-private and are assigned only in onCreateView, so they refer to
     * views of the most recently inflated layout.
     */
    FrameLayout vFacebook, vInstagram, vWhatsapp, vYoutube, vEmail;

    public static SocialFragment newInstance(String param1, String param2) {
        SocialFragment fragment = new SocialFragment();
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
        View view = inflater.inflate(R.layout.fragment_social, container, false);
        vFacebook = view.findViewById(R.id.vFacebook);
        vInstagram = view.findViewById(R.id.vInstagram);
        vWhatsapp = view.findViewById(R.id.vWhatsapp);
        vYoutube = view.findViewById(R.id.vYoutube);
        vEmail = view.findViewById(R.id.vEmail);

        vFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialApp("https://www.facebook.com/example.page");
            }
        });
        vInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialApp("https://www.instagram.com/example.page/");
            }
        });
        vWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a web link with a phone number in its query string. The app that handles
                // it decides what opens.
                openSocialApp("https://api.whatsapp.com/send?phone=5500000000000");
            }
        });
        vYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSocialApp("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID/");
            }
        });
        vEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is an http(s) address rather than a mailto: URI, so it opens a web page
                // instead of a message composer.
                openSocialApp("https://www.gmail.com/");
            }
        });
        return view;
    }

    /**
     * Works like the method of the same name in DiscordFragment: it parses the string into a Uri
     * and lets the system choose the app. ActivityNotFoundException is thrown if no app matches.
     */
    private void openSocialApp(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
