/*
 * Holds a non-cancelable dialog from dialog_input with one text field and a confirm button,
 * created once in the constructor. Back presses and outside taps don't close it, so closing rests
 * on the caller calling dialogDissmiss, for example from a listener on getOkButton after reading
 * getEditText.
 */
package com.peldara.launcher.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peldara.launcher.R;

public class InputDialog {
    private Activity activity;
    private AlertDialog alertDialog;
    private View view;

    private Button buttonOk;
    private EditText etNickname;

    public InputDialog(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        this.view = inflater.inflate(R.layout.dialog_input, null);

        this.buttonOk = view.findViewById(R.id.btnInputDialogConfirm);
        // Exposed through getEditText; its text is left for the caller to read.
        this.etNickname = view.findViewById(R.id.etInputDialogNickame);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(this.view);
        builder.setCancelable(false);

        this.alertDialog = builder.create();

    }

    public void dialogShow() {
        alertDialog.show();
    }
    public void dialogDissmiss(){ alertDialog.dismiss(); }
    public Button getOkButton() { return buttonOk; }
    public EditText getEditText() { return etNickname; }
}
