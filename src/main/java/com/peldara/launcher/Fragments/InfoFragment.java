/*
 * Inflates the info layout and writes the build's version name into its version text before
 * handing the view to the fragment manager.
 */
package com.peldara.launcher.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldara.launcher.BuildConfig;
import com.peldara.launcher.R;

/**
 * Shows the launcher's name and version.
 */
public class InfoFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        TextView tvInfoVersion = view.findViewById(R.id.tvInfoVersion);
        // The version string resource is a format; with version name 1.0.2 the main activity test
        // reads "Versão 1.0.2".
        tvInfoVersion.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
        return view;
    }
}
