package com.peldara.launcher.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.peldara.launcher.R;

/**
 * Non-cancelable "wait" dialog built once in the constructor, so it can be shown and dismissed
 * repeatedly.
 */
public class WaitDialog {
    private AlertDialog alertDialog;

    public WaitDialog(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_wait, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(false);

        this.alertDialog = builder.create();
    }

    public void dialogShow() { alertDialog.show(); }
    public void dialogDismiss() { alertDialog.dismiss(); }
}
