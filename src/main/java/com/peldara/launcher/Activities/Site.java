/*
 * Shows the game website in a WebView; MainActivity opens it when the game must be installed or
 * updated on Android 11 or newer.
 */
package com.peldara.launcher.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.peldara.launcher.R;

public class Site extends AppCompatActivity {

    private WebView wvSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);

        wvSite = findViewById(R.id.wvSite);
        wvSite.loadUrl("https://www.game-site.example");
    }
}
