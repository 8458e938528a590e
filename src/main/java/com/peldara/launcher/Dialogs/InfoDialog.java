/*
 * Builds a non-cancelable dialog from dialog_info with a title, body text and confirm and cancel
 * buttons. Views are looked up once in the constructor, but each dialogShow creates a new
 * AlertDialog. dialogDismiss therefore acts only on the most recently shown one and throws
 * NullPointerException before any show. Callers set the texts and attach button listeners through
 * the getters.
 */
package com.peldara.launcher.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldara.launcher.R;

public class InfoDialog {
    private Activity activity;
    private AlertDialog alertDialog;
    private View view;

    private TextView tvTitle;
    private TextView tvContent;
    private Button btnConfirm;
    private Button btnCancel;

    public InfoDialog(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        this.view = inflater.inflate(R.layout.dialog_info, null);

        this.tvTitle = this.view.findViewById(R.id.tvDialogTitle);
        this.tvContent = this.view.findViewById(R.id.tvDialogContent);
        this.btnConfirm = this.view.findViewById(R.id.btnDialogConfirm);
        this.btnCancel = this.view.findViewById(R.id.btnDialogCancel);
    }

    public void dialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(view);
        // With cancel disabled, dialogDismiss is the only way this dialog closes.
        builder.setCancelable(false);

        this.alertDialog = builder.create();

        alertDialog.show();
    }

    public void setTitle(String title) { tvTitle.setText(title); }
    public void setContent(String content) { tvContent.setText(content); }
    public void dialogDismiss() { this.alertDialog.dismiss(); }
    public Button getConfirmButton() { return btnConfirm; }
    public Button getCancelButton() { return btnCancel; }
}
