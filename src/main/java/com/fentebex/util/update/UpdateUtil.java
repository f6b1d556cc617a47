/*
 * Answers two questions about the installed app: its own version code, and whether the system
 * download manager package may be used, judged only by that package's enabled setting.
 */
package com.fentebex.util.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本更新
 */
public class UpdateUtil {

    /**
     * Package name of the system downloads provider whose enabled setting canDownloadState reads.
     */
    private static final String DOWNLOAD_MANAGER = "com.android.providers.downloads";

    /**
     * The app's versionCode from its manifest.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionCode is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the system DownloadManager is installed and not disabled.
     */
    public static boolean canDownloadState(Context context) {
        try {
            // Besides the explicitly enabled state, the default state, where the package's
            // manifest decides, also counts as usable.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // Thrown when the package is not installed.
            return false;
        }
    }
}
