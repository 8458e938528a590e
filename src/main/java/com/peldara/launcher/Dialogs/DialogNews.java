/*
 * Wraps a cancelable AlertDialog built from dialog_news. The dialog is created once in the
 * constructor, so the same instance can be shown and dismissed repeatedly. The image view and
 * close button are exposed for the caller to fill and wire, since nothing here attaches a
 * listener.
 */
package com.peldara.launcher.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.peldara.launcher.R;

public class DialogNews{
    private AlertDialog alertDialog;
    private Activity activity;
    private View view;
    private ImageView ivNews;
    private Button btnNewsClose;

    public DialogNews(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        // A null root is passed because the AlertDialog supplies the parent when the view is set
        // on it.
        this.view = inflater.inflate(R.layout.dialog_news, null);

        this.ivNews = view.findViewById(R.id.ivNews);
        this.btnNewsClose = view.findViewById(R.id.btnNewsClose);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(this.view);
        builder.setCancelable(true);

        this.alertDialog = builder.create();
    }

    public void dialogShow() { alertDialog.show(); }
    public ImageView getIvNews() { return ivNews; }
    public Button getBtnNewsClose() { return btnNewsClose; }
    public void dialogDissmiss() { alertDialog.dismiss(); }
}
