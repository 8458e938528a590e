/*
 * Runs a first-time install on a background thread. extractData calls unzip to unpack a zip from
 * the download folder into the game package's data directory, and posts each entry name and its
 * percent written to installDialog through runOnUiThread. On success it asks for a nickname, saves
 * it to the settings JSON through IniHelper, and opens the system installer for an APK inside the
 * unpacked files. On failure it deletes the archive and shows a toast. The fields auxFileName and
 * flag are written on the worker thread and read by UI-thread runnables posted afterwards.
 */
package com.peldara.launcher.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.peldara.launcher.Dialogs.InfoDialog;
import com.peldara.launcher.Dialogs.InputDialog;
import com.peldara.launcher.Dialogs.InstallDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InstallerHelper {
    /**
     * Set for each entry on the worker thread and read by the posted UI runnable when it runs, so
     * the dialog shows whatever name is current at that moment.
     */
    private String auxFileName;

    private static final int UNZIP_FAILED = 0;
    private static final int UNZIP_SUCCESSFUL = 1;

    /**
     * Set before the final UI runnable is posted. That runnable reads it to choose between the
     * nickname prompt and the error path.
     */
    private int flag;
    private Activity activity;
    /**
     * Request code passed with both install intents, so the result comes back to the activity's
     * onActivityResult under this code.
     */
    private static final int INTENT_INSTALL_GTA_CODE = 10000;
    private InstallDialog installDialog;

    public InstallerHelper(Activity activity) {
        this.activity = activity;

        // One dialog per helper, reused for the progress of every entry in the archive.
        this.installDialog = new InstallDialog(activity);
    }

    /**
     * Shows a dialog with only a confirm button. Confirming dismisses the dialog and starts an
     * ACTION_VIEW intent for the APK at localApk.
     */
    public void installBpvApk(String localApk) {
        final InfoDialog dialog = new InfoDialog(this.activity);

        dialog.setTitle("Último Passo!");
        dialog.setContent("Agora é necessário que você forneça a permissão caso ainda não tenha fornecido e instale o aplicativo do BPV. Após isso retorne ao aplicativo!");

        dialog.getCancelButton().setEnabled(false);
        dialog.getCancelButton().setVisibility(View.GONE);

        dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dialogDismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.peldara.launcher.provider", new File(localApk));

                    // setFlags replaces the earlier flags with just the read grant, and addFlags
                    // then adds CLEAR_TOP on top of it.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setData(uri);

                    activity.startActivityForResult(intent, INTENT_INSTALL_GTA_CODE);
                } else {
                    // Below API 24 the raw file URI is used, with the APK MIME type set
                    // explicitly.
                    intent.setDataAndType(Uri.fromFile(new File(localApk)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Each setFlags call replaces the previous flags, so the intent ends with only
                    // FLAG_GRANT_READ_URI_PERMISSION.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(intent, INTENT_INSTALL_GTA_CODE);
                }
            }
        });

        dialog.dialogShow();
    }

    public void startGtaInstall() {
        this.extractData();
    }

    private void extractData() {
        // Fixed source archive and destination. The same archive path is deleted on the failure
        // path below.
        final String downloaderPath = "/storage/emulated/0/Download/.RJRP.zip";
        final String androidPath = "/storage/emulated/0/Android/data/com.playvicio.game/";

        // unzip blocks on file I/O, so it runs off the UI thread. Every dialog change is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        installDialog.startProgress();
                    }
                });

                // Returns only after every entry is written, or after the first IOException stops
                // the extraction.
                Boolean unzip = unzip(downloaderPath, androidPath);

                if (unzip) {
                    flag = UNZIP_SUCCESSFUL;

                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else {
                    flag = UNZIP_FAILED;
                }

                // Posted after flag is set, so the runnable sees the result of this run.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        installDialog.dialogDismisssProgress();

                        if (flag == UNZIP_SUCCESSFUL) {
                            final InputDialog inputDialog = new InputDialog(activity);

                            inputDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String nickname = inputDialog.getEditText().getText().toString();

                                    // An invalid nickname leaves the input dialog open after the
                                    // toast, so the user can correct it and press OK again.
                                    if (checkInputs(nickname)) {
                                        inputDialog.dialogDissmiss();

                                        // Writes launcher.nickname into the settings JSON that the
                                        // archive just unpacked. If that file is missing, the
                                        // nickname is not saved but the APK install still goes
                                        // ahead.
                                        IniHelper helper = new IniHelper();
                                        helper.setNickname(nickname);

                                        installBpvApk("/storage/emulated/0/Android/data/com.playvicio.game/files/SAMP/RJ.apk");
                                    }

                                }
                            });

                            inputDialog.dialogShow();
                        } else {
                            File file = new File("/storage/emulated/0/Download/.RJRP.zip");
                            file.delete();

                            Toast.makeText(activity, "Erro durante a instalação! Reinicie o aplicativo.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rejects an empty string and any string containing a space character. For example "a b" fails
     * and "ab" passes, and a tab passes because only " " is checked.
     */
    private boolean checkInputs(String nickname) {
        if (nickname.equals("")) {
            Toast.makeText(this.activity, "Infome um nickname!", Toast.LENGTH_LONG).show();
            return false;
        }

        if (nickname.contains(" ")) {
            Toast.makeText(this.activity, "Nickname não pode possuir espaço em branco!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Returns true only when every entry was written. Any IOException, including a missing zip or
     * a bad entry path, returns false and leaves the files already written in place. mkdir creates
     * only the last directory level of its path.
     */
    public Boolean unzip(String zipFilePath, String destDirectory) {
        new File("/storage/emulated/0/Android/data/com.playvicio.game/files").mkdir();

        ZipInputStream iStream = null;

        try {
            int bufferSize = 8192;
            iStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFilePath)));
            ZipEntry entry;
            byte[] buffer = new byte[bufferSize];
            // Canonical form of the destination, the base that each entry's resolved path is
            // compared against.
            String destCanonicalPath = new File(destDirectory).getCanonicalPath();

            while ((entry = iStream.getNextEntry()) != null) {
                // Drops everything up to and including the first "/", so "root/files/a.txt"
                // becomes "files/a.txt". A name with no slash is kept whole because -1 + 1 = 0,
                // and "root/" becomes "", which resolves to the destination itself.
                String nameFile = entry.getName().substring(entry.getName().indexOf("/") + 1);
                this.auxFileName = nameFile;

                // Each new entry posts its name and resets the progress bar to 0.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        installDialog.setFileName(auxFileName);
                        installDialog.setProgress(0);
                    }
                });

                File entryFile = new File(destDirectory, nameFile);
                String entryCanonicalPath = entryFile.getCanonicalPath();
                // An entry must resolve to the destination or a path below it. "root/../../x"
                // resolves outside, so it throws, and the whole extraction ends with false.
                if (!entryCanonicalPath.equals(destCanonicalPath) && !entryCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
                    throw new IOException("Invalid path: " + entryFile.getAbsolutePath());
                }
                // A directory entry is created as itself, while a file entry only needs its parent
                // directory to exist.
                File writeFile = entry.isDirectory() ? entryFile : entryFile.getParentFile();
                if (writeFile != null) {
                    if (!writeFile.isDirectory() && !writeFile.mkdirs()) throw new FileNotFoundException("Invalid path: " + writeFile.getAbsolutePath());
                    if (entry.isDirectory()) continue;
                    FileOutputStream oStream = new FileOutputStream(entryFile);
                    int size = 0;
                    try {
                        int count;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // whole archive.
                        while ((count = iStream.read(buffer)) != -1) {
                            oStream.write(buffer, 0, count);
                            // size counts bytes written for this entry so far. The 100L forces
                            // long arithmetic, so 4096 of 8192 gives 50 without int overflow on
                            // large entries.
                            size+=count;
                            // An entry whose size the stream does not know (-1) shows 0.
                            final int progresso = entry.getSize() > 0 ? (int)((size*100L)/entry.getSize()) : 0;
                            this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    installDialog.setProgress(progresso);
                                }
                            });
                        }
                    } finally {
                        // Closes the output file even when a read or write throws.
                        oStream.close();
                    }
                }
            }
            return true;
        } catch (IOException ioe) {
            Log.d("ZipHelperError:", ioe.toString());
        } finally {
            // Closes the zip stream on success and on failure alike.
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException ioe) {
                    Log.d("ZipHelperError", ioe.toString());
                }
            }
        }
        return false;
    }

}
