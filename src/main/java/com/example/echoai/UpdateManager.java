/*
 * Compares the installed version code with the one the app store reports for the same package, and
 * shows the in-app update dialog only when the store's is higher. A missing package is logged and
 * the check ends without a dialog.
 */
package com.example.echoai;

import android.content.pm.PackageManager;

import appstore.AppStore;

/**
 * Asks the app store whether a newer version of this app is published, and offers it.
 */
class UpdateManager {
    private final MainActivity activity;

    UpdateManager(MainActivity activity) {
        this.activity = activity;
    }

    void checkForUpdate() {
        try {
            String packageName = activity.getPackageName();
            long installed = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            Long published = AppStore.publishedVersionCode(packageName);
            AppLogger.log("UpdateManager", "Installed version " + installed + ", store version " + published);
            // Equal codes or a null store answer keep the dialog hidden; e.g. installed 12 and
            // store 13 show it.
            if (published != null && published > installed) {
                activity.showInAppUpdateDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.log("UpdateManager", "Update check failed: " + e.getMessage());
        }
    }
}
