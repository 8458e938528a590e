/*
 * Downloads a file named by the start intent's "link" extra on a worker thread and reports to the
 * app through local broadcasts with action "DownloadStatus". The "status" extra holds "size,total"
 * in megabytes after each read chunk, then "completed:<path>", "error" or "space". The service
 * stops itself after every outcome. When "isUpdate" is false, free space is checked before
 * writing.
 */
package com.peldara.launcher.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {

    /**
     * Receivers tell outcomes apart by comparing the status extra with these strings, so changing
     * one means changing the receiving side too.
     */
    private final String DOWNLOAD_COMPLETED = "completed";
    private final String DOWNLOAD_ERROR = "error";
    private final String SPACE_ERROR = "space";
    private Boolean isUpdate = false;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle arg = intent.getExtras();
        String link = arg.getString("link");
        // getBoolean yields false when the extra is absent, so the free-space check then runs.
        isUpdate = arg.getBoolean("isUpdate");
        if (link != null) {
            downloadThread(link);
        } else {
            sendDataToActivity(DOWNLOAD_ERROR);
            finish();
        }
        // Not restarted after the process is killed, as a restart would come without the request.
        return START_NOT_STICKY;
    }

    public void downloadThread(@NonNull final String link) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(link);
                    //Obtenemos el nombre del archivo con su extension
                    String fileName = URLUtil.guessFileName(link, null, MimeTypeMap.getFileExtensionFromUrl(link));

                    //Open connection
                    URLConnection connection = url.openConnection();
                    connection.connect();

                    //Get the file size
                    long lenghtOfFile = connection.getContentLength();

                    if (haveAvailableSpace()) {
                        // openStream makes a second request. The earlier connection only supplies
                        // the content length.
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        String pathEx = "/storage/emulated/0/Download/." + fileName;
                        OutputStream output = new FileOutputStream(pathEx);

                        byte data[] = new byte[4096];

                        long total = 0;
                        int count;
                        // Each chunk of up to 4096 bytes triggers one broadcast. For example, 3 MB
                        // read of a 10 MB file sends "3.0,10.0".
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            float size = (float) total / (float) (1024 * 1024);
                            float sizeT = (float) lenghtOfFile / (float) (1024 * 1024);
                            String info = size + "," + sizeT;
                            sendDataToActivity(info);
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // The receiver gets the saved path after the colon, for example
                        // "completed:/storage/emulated/0/Download/.game.zip".
                        sendDataToActivity(DOWNLOAD_COMPLETED + ":" +  pathEx);
                        finish();
                    } else {
                        sendDataToActivity(SPACE_ERROR);
                        finish();
                    }

                } catch (IOException e) {
                    Log.d(DOWNLOAD_ERROR, e.toString());
                    sendDataToActivity(DOWNLOAD_ERROR);
                    finish();
                }
            }
        }).start();
    }

    private boolean haveAvailableSpace() {
        // Only non-update downloads are checked. It measures the data partition and needs more
        // than 1290 after formatSize. For example, 2 GiB free gives 2147483648 / 1024 / 1024 =
        // 2048, so the check passes.
        if (isUpdate != null) {
            if (!isUpdate) {
                File path = Environment.getDataDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                Long size = formatSize(availableBlocks * blockSize);
                if (size > 1290) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    private Long formatSize(long size) {
        // Each step divides only while the value is at least 1024, so results under 1 MB stay in
        // KB or bytes. For example, 512000 bytes gives 500, which fails the threshold.
        if ( size >= 1024 ) size = size/1024;
        if ( size >= 1024 ) size = size/1024;
        return size;
    }


    private void sendDataToActivity(String data) {
        Intent intent = new Intent("DownloadStatus");
        //Puedes agregar más valores si deseas obtenerlos desde la activity
        intent.putExtra("status",data);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    private void finish() {
        stopSelf();
    }
}
