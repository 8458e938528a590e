/*
 * Compares installed version names with expected versions passed to the constructor. Any missing
 * value, such as an uninstalled package or a null expected version, counts as up to date.
 */
package com.peldara.launcher.Helpers;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UpdateHelper {

    private Boolean isUpdated;

    private String gtaVersion;
    private String gtaRVersion;
    private String launcherVersion;

    private Activity activity;

    public UpdateHelper(Activity activity, String gtaVersion, String gtaRVersion, String launcherVersion, Boolean isUpdated) {
        this.activity = activity;

        this.gtaVersion = gtaVersion;
        this.gtaRVersion = gtaRVersion;
        this.launcherVersion = launcherVersion;

        this.isUpdated = isUpdated;
    }

    /**
     * Returns the installed versionName of packageName, or null when that package is not
     * installed.
     */
    private String getAppVersion(String packageName) {
        try {
            PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean gtaIsUpdated() {
        String app_version = this.getAppVersion("com.playvicio.game");

        if (app_version != null) {
            // On Android 11 (R) and later, the installed version is compared with gtaRVersion, and
            // on earlier versions with gtaVersion. The match is exact string equality, so "1.2"
            // and "1.2.0" count as different.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (this.gtaRVersion != null) {
                    return app_version.equals(this.gtaRVersion);
                }
            } else {
                if (this.gtaVersion != null) {
                    return app_version.equals(this.gtaVersion);
                }
            }
        }

        return true;
    }

    public boolean launcherIsUpdated() {
        String app_version = this.getAppVersion(this.activity.getPackageName());

        // When isUpdated is false, the method returns true without comparing, and it also returns
        // true when either version is null.
        if (this.isUpdated && app_version != null && this.launcherVersion != null) {
            return app_version.equals(this.launcherVersion);
        }

        return true;
    }

}
