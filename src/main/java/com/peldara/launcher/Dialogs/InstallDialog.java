/*
 * Shows extraction progress, a current file line and a percent bar, in a non-cancelable dialog
 * from dialog_install. Views are found once in the constructor, but startProgress builds a new
 * AlertDialog on each call. dialogDismisssProgress therefore closes only the latest one and needs
 * startProgress to have run first.
 */
package com.peldara.launcher.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldara.launcher.R;

public class InstallDialog {
    private Activity activity;
    private AlertDialog alertDialog;
    private View view;
    private ProgressBar progressBar;
    private TextView tvFileName, tvInstallProgress;

    public InstallDialog(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        this.view = inflater.inflate(R.layout.dialog_install, null);

        this.progressBar = view.findViewById(R.id.pbInstall);
        this.tvFileName = view.findViewById(R.id.tvFileName);
        this.tvInstallProgress = view.findViewById(R.id.tvInstallCompleted);
    }

    public void startProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);

        this.alertDialog = builder.create();
        alertDialog.show();
    }

    public void setFileName(String file) {
        // The file name is lowercased and prefixed with an 11-character label before the length
        // check.
        String fileName = "Extraindo: "+file.toLowerCase();
        String fileNameEdited;
        // Truncate long names so they fit on one line
        if(fileName.length() > 42){
            // The 42-character limit includes that label, so names up to 31 characters show whole;
            // a 50-character name keeps its first 28 characters plus "...", exactly 42 in all.
            fileNameEdited = fileName.substring(0, 39) + "...";
        } else {
            fileNameEdited = fileName;
        }
        tvFileName.setText(fileNameEdited);
    }

    public void setProgress(int progress) {
        // The value reaches both the bar and the label as given, with no clamping, and is shown as
        // a percent.
        progressBar.setProgress(progress);
        String prog = progress + "%";
        tvInstallProgress.setText(prog);
    }

    public void dialogDismisssProgress() { alertDialog.dismiss(); }

}
