/*
 * Shows a floating window whose only content is the string passed under the "text" extra of the
 * starting intent; getStringExtra returns null when that extra is absent.
 */
package com.peldara.launcher.FloatingWindows;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.peldara.launcher.R;

/**
 * Floating window that shows the "text" extra it is started with.
 */
public class FloatingWindowDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookup finds no view.
        setContentView(R.layout.activity_floating_window_detail);

        TextView tvDetail = findViewById(R.id.tvDetail);
        tvDetail.setText(getIntent().getStringExtra("text"));
    }
}
