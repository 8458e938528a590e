/*
 * Shows download progress in a non-cancelable dialog whose view and AlertDialog are built once in
 * the constructor. Callers open it with startProgress, feed it strings through setProgress and
 * close it with dissmissProgress.
 */
package com.peldara.launcher.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldara.launcher.R;

import java.text.DecimalFormat;

public class DownloadDialog {
    private Activity activity;
    private AlertDialog alertDialog;
    private View view;
    private TextView tvTitle, tvDownloadProgress, tvCompleted;
    private ProgressBar progressBar;

    public DownloadDialog (Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        this.view = inflater.inflate(R.layout.dialog_download, null);

        this.tvTitle = view.findViewById(R.id.tvDialogTitle);
        this.tvDownloadProgress = view.findViewById(R.id.tvDownloadProgress);
        this.tvCompleted = view.findViewById(R.id.tvCompleted);
        this.progressBar = view.findViewById(R.id.pbDownloadProgress);

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(this.view);
        // Back presses and outside taps don't close it, so only dissmissProgress does.
        builder.setCancelable(false);

        this.alertDialog = builder.create();
    }

    public void startProgress() { alertDialog.show(); }
    public void dissmissProgress() { alertDialog.dismiss(); }
    public void setTitle(String title) { tvTitle.setText(title); }

    // Expects "downloaded,total" (sizes in MB)
    public void setProgress(String info) {
        // Both parts are parsed as doubles; input without a comma throws
        // ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
        String[] stringArr = info.split(",");
        double downloadedMegabytes = Double.parseDouble(stringArr[0]);
        double totalMegabytes = Double.parseDouble(stringArr[1]);

        // The percent is truncated by the int cast, e.g. 45.7 of 120 gives 38.08 and shows 38%.
        int percent = (int)(downloadedMegabytes * 100 / totalMegabytes);
        String percentString = percent + "%";
        tvDownloadProgress.setText(percentString);

        progressBar.setProgress(percent);

        // Two decimals with grouping in the default locale, e.g. 1234.5 becomes 1,234.50 under US
        // formatting; only the total has any minus sign stripped.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String totalText = decimalFormat.format(totalMegabytes).replace("-","");
        String downloadedText = decimalFormat.format(downloadedMegabytes);

        // Produces text such as 45.70MB/120.00MB.
        String size = downloadedText+"MB/"+totalText+"MB";

        tvCompleted.setText(size);
    }
}
