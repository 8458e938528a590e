/*
 * Runs the launcher's main screen. A seven-item bottom bar swaps fragments, while a background
 * request fetches launcher data. That data decides whether to prompt a launcher update, offer to
 * install or update the game, or show the news banner. onCreate sets up the window, notification
 * channel, messaging token, rating prompt and navigation, then starts a worker thread. The worker
 * hands its result back to the UI thread, which builds the update helper, asks for storage
 * permission and shows news. The launcherInformation JSON and the helper built from it are the
 * shared state the later steps read. Downloads go through DownloadService, whose status broadcasts
 * drive the progress dialog and lead back into checkFiles.
 */
package com.peldara.launcher.Activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.etebarian.meowbottomnavigation.MeowBottomNavigation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.peldara.launcher.Dialogs.DialogNews;
import com.peldara.launcher.Dialogs.DownloadDialog;
import com.peldara.launcher.Dialogs.InfoDialog;
import com.peldara.launcher.Fragments.DiscordFragment;
import com.peldara.launcher.Fragments.HomeFragment;
import com.peldara.launcher.Fragments.InfoFragment;
import com.peldara.launcher.Fragments.PlayFragment;
import com.peldara.launcher.Fragments.SettingsFragment;
import com.peldara.launcher.Fragments.SocialFragment;
import com.peldara.launcher.Fragments.StoreFragment;
import com.peldara.launcher.Helpers.InstallerHelper;
import com.peldara.launcher.Helpers.SharedPreferencesHelper;
import com.peldara.launcher.Helpers.UpdateHelper;
import com.peldara.launcher.R;
import com.peldara.launcher.Services.DownloadService;
import com.peldara.launcher.Utils.CleanCache;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage permission
     * request.
     */
    private static final int PERMISSION_CODE = 1000;
    /**
     * Request code that onActivityResult answers with an install-finished toast.
     */
    private static final int INTENT_INSTALL_GTA_CODE = 10000;
    /**
     * ID of the channel made in createNotificationChannel; creating it again with the same ID on a
     * later launch keeps a single channel.
     */
    private static final String CHANNEL_ID = "101";
    private static final int INTENT_ANDROID_R_CODE = 100;

    /**
     * Null until setupLauncher runs after the backend request, so code reachable earlier, such as
     * the bottom bar click listener, must check it first.
     */
    private UpdateHelper updateHelper;
    /**
     * Created in setupLauncher; startDownload opens it and the download receiver updates or
     * dismisses it.
     */
    private DownloadDialog downloadDialog;
    /**
     * Replaced on every startDownload and kept so the previous instance can be unregistered first.
     */
    private BroadcastReceiver downloadStatusReceiver;
    private MeowBottomNavigation bottomNavigation;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Backend response, or the fallback built in setupLauncher when the request fails; the keys
     * read are gameDataLink, updatedApkLink, gtaVersion, gtaRVersion, launcherVersion and
     * isUpdated.
     */
    private JSONObject launcherInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the layout fixed when the soft keyboard opens, with no resize or pan.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The screen stays on while this activity is visible, including during long downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Lifts every StrictMode thread check for the main thread, so disk or network work done
        // there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        createNotificationChannel();
        getToken();
        rateApp();
        setupBottomNavigation();

        CleanCache cleanCache = new CleanCache();
        cleanCache.run();

        // The backend is asked off the main thread; the launcher is set up once it answers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean requestResult = getLauncherInformationFromAPI();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may be destroyed while the request runs; then nothing is
                        // set up, since the dialogs below need a live window.
                        if (isDestroyed()) return;
                        // Must come before checkPermissions, because init, reached from there,
                        // reads updateHelper.
                        setupLauncher(requestResult);
                        checkPermissions();
                        showNews();
                    }
                });
            }
        }).start();
    }

    /**
     * Items 1 to 7 are matched by ID in the show listener below; the order they are added is their
     * order on the bar.
     */
    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottomNavigation);

        bottomNavigation.add(new MeowBottomNavigation.Model(1, R.drawable.ic_store));
        bottomNavigation.add(new MeowBottomNavigation.Model(2, R.drawable.ic_discord));
        bottomNavigation.add(new MeowBottomNavigation.Model(3, R.drawable.ic_social));
        bottomNavigation.add(new MeowBottomNavigation.Model(4, R.drawable.ic_home));
        bottomNavigation.add(new MeowBottomNavigation.Model(5, R.drawable.ic_settings));
        bottomNavigation.add(new MeowBottomNavigation.Model(6, R.drawable.ic_play));
        bottomNavigation.add(new MeowBottomNavigation.Model(7, R.drawable.ic_info));

        // Each selection builds a fresh fragment and replaces the container's content, so a
        // fragment's state is not kept when the user switches away and back.
        bottomNavigation.setOnShowListener(new MeowBottomNavigation.ShowListener() {
            @Override
            public void onShowItem(MeowBottomNavigation.Model item) {

                Fragment fragment = null;

                switch (item.getId()) {
                    case 1:
                        fragment = new StoreFragment();
                        break;
                    case 2:
                        fragment = new DiscordFragment();
                        break;
                    case 3:
                        fragment = new SocialFragment();
                        break;
                    case 4:
                        fragment = new HomeFragment();
                        break;
                    case 5:
                        fragment = new SettingsFragment();
                        break;
                    case 6:
                        fragment = new PlayFragment();
                        break;
                    case 7:
                        fragment = new InfoFragment();
                        break;
                }

                loadFragment(fragment);
            }
        });

        // On Android 11 or newer, tapping item 5 also opens the game straight to its settings
        // through startAndroidRInstaller(true), but only once updateHelper exists.
        bottomNavigation.setOnClickMenuListener(new MeowBottomNavigation.ClickListener() {
            @Override
            public void onClickItem(MeowBottomNavigation.Model item) {
                if (item.getId() == 5 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && updateHelper != null) {
                    startAndroidRInstaller(true);
                }
            }
        });

        bottomNavigation.setOnReselectListener(new MeowBottomNavigation.ReselectListener() {
            @Override
            public void onReselectItem(MeowBottomNavigation.Model item) {

            }
        });

        // Selects item 4 at start, so the home fragment is the first one shown.
        bottomNavigation.show(4, true);
    }

    /**
     * replace drops whatever fragment frameLayout holds; commit schedules the change rather than
     * applying it at once.
     */
    private void loadFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    /**
     * Write permission needs a runtime request only from Android 6; below that it is granted at
     * install and init runs directly. When a request is made, init runs later from
     * onRequestPermissionsResult, and only if the permission is granted.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE);
            } else {
                init();
            }
        } else {
            init();
        }
    }

    /**
     * Checks the launcher version first, then the platform, then whether the game is present and
     * current. For example, a current launcher on Android 10 with the game installed but outdated
     * leads to gtaUpdateProcess.
     */
    private void init() {
        if (updateHelper.launcherIsUpdated()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startAndroidRInstaller(false);
            } else {
                if (gtaIsInstalled()) {
                    if (updateHelper.gtaIsUpdated()) {
                        showNews();
                    } else {
                        gtaUpdateProcess();
                    }
                } else {
                    gtaInstallProcess("Você não possui o GTA instalado, deixe que façamos isso para você.");
                }
            }
        } else {
            launcherUpdateProcess();
        }
    }

    /**
     * When the game package has a launch intent, it is started if the game is current, with a
     * toSettings extra when isSettings is true; if the game is outdated, androidRUpdateProcess
     * shows instead. Without a launch intent, a dialog with a single usable button sends the user
     * to Site.
     */
    private void startAndroidRInstaller(boolean isSettings) {

        String R_PACKAGE = "com.playvicio.game";

        Intent intent = this.getPackageManager().getLaunchIntentForPackage(R_PACKAGE);

        if (isSettings && intent != null) {
            intent.putExtra("toSettings", true);
        }

        if (intent != null) {
            if (updateHelper.gtaIsUpdated()) {
                startActivity(intent);
            } else {
                androidRUpdateProcess();
            }
        } else {
            InfoDialog infoDialog = new InfoDialog(this);
            infoDialog.setTitle("Atenção!");
            infoDialog.setContent("Android 11 detectado, você será redirecionado a uma página para instalação!");
            // With cancel hidden, confirm is the only button left.
            infoDialog.getCancelButton().setVisibility(View.INVISIBLE);
            infoDialog.getCancelButton().setActivated(false);

            infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dialogDismiss();

                    Intent i = new Intent(MainActivity.this, Site.class);
                    startActivity(i);
                }
            });

            infoDialog.dialogShow();
        }
    }

    /**
     * Runs on the UI thread. After a failed request it builds a fallback holding the two download
     * links, null versions and isUpdated false. In org.json, putting a null value removes the key,
     * so the three version keys are absent and read back as null.
     */
    private void setupLauncher(boolean requestResult) {
        downloadDialog = new DownloadDialog(this);

        if (!requestResult) {
            launcherInformation = new JSONObject();

            try {
                launcherInformation.put("gameDataLink", "https://cdn2.game-assets.example/RJRP.zip");
                launcherInformation.put("updatedApkLink", "https://cdn.game-assets.example/updateRJ.apk");
                launcherInformation.put("gtaVersion", null);
                launcherInformation.put("launcherVersion", null);
                launcherInformation.put("gtaRVersion", null);
                launcherInformation.put("isUpdated", false);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        String gtaVersion = getLauncherInformationFromJson("gtaVersion");
        String gtaRVersion = getLauncherInformationFromJson("gtaRVersion");
        String launcherVersion = getLauncherInformationFromJson("launcherVersion");
        // getString returns a boolean as its text; parseBoolean gives true only for "true" in any
        // letter case, so a missing key (null) also gives false.
        Boolean isUpdated = Boolean.parseBoolean(getLauncherInformationFromJson("isUpdated"));

        updateHelper = new UpdateHelper(this, gtaVersion, gtaRVersion, launcherVersion, isUpdated);
    }

    /**
     * Blocks on execute, so it runs on the worker thread. The body is parsed whatever the status
     * code; a network failure or non-JSON body returns false and leaves launcherInformation
     * unchanged, which is null on first use.
     */
    private boolean getLauncherInformationFromAPI() {
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url("https://api.launcher-backend.example/api/launcher.php?auth=YOUR_API_KEY")
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            launcherInformation = new JSONObject(response.body().string());

            return true;
        } catch (JSONException | IOException exception) {
            Log.d("REQUEST ERROR:", "getLauncherData:> " + exception.toString());
            return false;
        }
    }

    /**
     * A missing key throws JSONException, which is caught and printed, so callers get null instead
     * of an exception.
     */
    private String getLauncherInformationFromJson(String key) {
        String value = null;

        try {
            value = launcherInformation.getString(key);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return value;
    }

    /**
     * The isUpdate extra is put only when true, so otherwise the service finds it absent. The
     * receiver is registered before the service starts, so the first status broadcast is not
     * missed.
     */
    private void startDownload(String link, boolean isUpdate) {
        Intent intent = new Intent(this, DownloadService.class);

        intent.putExtra("link", link);

        if (isUpdate) {
            intent.putExtra("isUpdate", true);
        }

        // The previous download's receiver goes, so each status is handled once.
        if (downloadStatusReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadStatusReceiver);
        }
        setupReceiver();

        LocalBroadcastManager.getInstance(this).registerReceiver(downloadStatusReceiver, new IntentFilter("DownloadStatus"));

        // The progress dialog opens before the service starts, so the earliest progress text has
        // somewhere to go.
        downloadDialog.startProgress();

        this.startService(intent);
    }

    /**
     * Chooses by file name. An existing .RJRP.zip starts the game install, a missing one downloads
     * gameDataLink, a file named .updateRJ.apk is installed from its path, and any other name
     * downloads updatedApkLink. For example, a completed download of a path ending in .RJRP.zip
     * finds the file present and starts the install.
     */
    private void checkFiles(File file) {
        InstallerHelper installerHelper = new InstallerHelper(this);

        if (file.getName().equals(".RJRP.zip")) {
            if (file.exists()) {
                installerHelper.startGtaInstall();
            } else {
                startDownload(getLauncherInformationFromJson("gameDataLink"), false);
            }
        } else {
            if (file.getName().equals(".updateRJ.apk")) {
                installerHelper.installBpvApk(file.getAbsolutePath());
            } else {
                startDownload(getLauncherInformationFromJson("updatedApkLink"), false);
            }
        }
    }

    /**
     * Builds a new receiver on each call. Status text is split on colons: "completed:/x/.RJRP.zip"
     * gives state "completed" and detail "/x/.RJRP.zip", so the dialog closes and checkFiles gets
     * that file. "error" and "space" reopen the install dialog with a retry message. Any other
     * text, such as a percentage, is shown as progress unchanged.
     */
    private void setupReceiver() {
        downloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("status");

                if (data != null) {
                    // Status format: "<state>:<detail>", anything else is progress text
                    String[] struct = data.split(":");
                    String status = struct[0];

                    switch (status) {
                        case "completed":
                            downloadDialog.dissmissProgress();
                            checkFiles(new File(struct[1]));
                            break;
                        case "error":
                            downloadDialog.dissmissProgress();
                            gtaInstallProcess("Ocorreu um erro durante o download, deseja tentar novamente?");
                            break;
                        case "space":
                            downloadDialog.dissmissProgress();
                            gtaInstallProcess("Seu dispositivo não possui espaço suficiente, libere pelo menos 1,3GB de espaço e após isso clique em aceitar!");
                            break;
                        default:
                            downloadDialog.setProgress(data);
                            break;
                    }
                }
            }
        };
    }

    /**
     * On Android 11 or newer this looks for a game data file in shared storage instead of the
     * package list. Below that, it scans installed apps for one whose process name matches the
     * game package.
     */
    private Boolean gtaIsInstalled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File file = new File("storage/emulated/0/Android/data/com.playvicio.game/files/SAMP/main.scm");
            return file.exists();
        }

        for (ApplicationInfo app : this.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.processName.equals("com.playvicio.game")) {
                return true;
            }
        }

        return false;
    }

    /**
     * The text varies by caller: first install, download error or low space. On confirm, Android
     * 11 or newer goes to startAndroidRInstaller(false); older versions call checkFiles on the
     * archive in the Download folder, which installs an existing archive or downloads it.
     */
    private void gtaInstallProcess(String text) {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setTitle("Atenção");
        infoDialog.setContent(text);

        infoDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dialogDismiss();
            }
        });

        infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dialogDismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startAndroidRInstaller(false);
                } else {
                    checkFiles(new File("/storage/emulated/0/Download/.RJRP.zip"));
                }
            }
        });
        infoDialog.dialogShow();
    }

    /**
     * The cancel button is hidden and confirm does not dismiss, so the dialog stays up after the
     * Play Store page opens.
     */
    private void launcherUpdateProcess() {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setTitle("Atenção");
        infoDialog.setContent("Seu launcher está desatualizado, você será redirecionado para playstore para atualizar!");

        infoDialog.getCancelButton().setActivated(false);
        infoDialog.getCancelButton().setVisibility(View.INVISIBLE);

        infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.peldara.launcher"));
                startActivity(intent);
            }
        });

        infoDialog.dialogShow();
    }

    /**
     * Same shape as launcherUpdateProcess, for the game on Android 11 or newer; confirm opens Site
     * and leaves the dialog showing.
     */
    private void androidRUpdateProcess() {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setTitle("Atenção");
        infoDialog.setContent("Seu GTA está desatualizado, você será redirecionado a uma página para atualizar!");

        infoDialog.getCancelButton().setActivated(false);
        infoDialog.getCancelButton().setVisibility(View.INVISIBLE);

        infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, Site.class);
                startActivity(i);
            }
        });


        infoDialog.dialogShow();
    }

    /**
     * Confirm downloads updatedApkLink with isUpdate true; cancel only closes the dialog, leaving
     * the game outdated.
     */
    private void gtaUpdateProcess() {
        InfoDialog infoDialog = new InfoDialog(this);
        infoDialog.setTitle("Atenção");
        infoDialog.setContent("Seu GTA está desatualizado, clique em confirmar para atualizar!");

        infoDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dialogDismiss();
            }
        });

        infoDialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dialogDismiss();
                startDownload(getLauncherInformationFromJson("updatedApkLink"), true);
            }
        });

        infoDialog.dialogShow();
    }

    /**
     * The banner skips both disk and memory cache, so each call loads the image again. The close
     * listener is attached after dialogShow, which works as long as getBtnNewsClose returns the
     * dialog's existing button.
     */
    private void showNews() {
        final DialogNews dialogNews = new DialogNews(this);
        ImageView ivNews = dialogNews.getIvNews();

        Glide
                .with(this)
                .load("https://cdn.game-assets.example/bannerrj.jpg")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(ivNews);

        dialogNews.dialogShow();

        dialogNews.getBtnNewsClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNews.dialogDissmiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    init();
                } else {
                    Toast.makeText(this, "Permissão Negada!", Toast.LENGTH_SHORT).show();
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case INTENT_INSTALL_GTA_CODE:
                Toast.makeText(this, "A instalação foi concluída, divirta-se em nossos servidores!", Toast.LENGTH_LONG).show();
                break;
            case INTENT_ANDROID_R_CODE:
                System.out.println("TOAQUI");
                break;
        }
    }


    /**
     * The messaging token is only logged; a failure is logged and otherwise ignored.
     */
    private void getToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.d("TOKEN ERROR", "Failed to get token!");
                    return;
                }

                String token = task.getResult();
                Log.d("TOKEN SUCCESS", token);
            }
        });
    }

    /**
     * Notification channels exist only from Android 8, so older versions skip this.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "RJNotifChannel";
            String description = "Receve RJ Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * monitor records this launch. The rate dialog appears once the app has been installed for at
     * least 0 days and launched 4 times; after the user chooses to be reminded later, it waits 1
     * day.
     */
    private void rateApp() {
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(4)
                .setRemindInterval(1)
                .monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

}
