/*
 * Started service that downloads an update APK through the system DownloadManager and, when that
 * download finishes, opens the package installer on it. onStartCommand reads the update data from
 * the intent, registers a completion receiver and only then enqueues the request, so the receiver
 * is already listening when the download ends. startDownload stores the id the receiver filters
 * on. After a matching completion the APK is installed only if its package name and signatures
 * match this app. Either way the service then stops itself, which makes onDestroy unregister the
 * receiver.
 */
package com.fentebex.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import com.fentebex.bean.update.UpdateBean;

import java.io.File;
import java.util.Arrays;

public class DownLoadService extends Service {

    private long downloadId;
    private DownloadManager downloadManager;
    private UpdateBean updateInfo;
    private BroadcastReceiver downloadReceiver;

    @Override
    public @Nullable
    IBinder onBind(Intent intent) {
        // Start-only service: binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This broadcast arrives for every finished system download, so events for other
                // ids, or with no id at all (-1), are ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // This path must match the destination set in startDownload: the Downloads folder
                // plus fentebex, the version and .apk.
                File apkFile = new File(Environment.getExternalStorageDirectory() + "/Download/fentebex" + updateInfo.version + ".apk");
                if (!isSignedLikeThisApp(apkFile)) {
                    stopSelf();
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                // Needed because the installer activity is started from a service, which has no
                // task of its own.
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    install.setDataAndType(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkFile), "application/vnd.android.package-archive");

                } else {
                    install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");

                }
                startActivity(install);
                stopSelf();
            }
        };
        // Must be set before startDownload and before the receiver fires, since both read version
        // and apkurl from it.
        updateInfo = (UpdateBean) intent.getSerializableExtra("updateUrl");
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        startDownload();
        // Not restarted after the system kills it: a restart would bring no intent and no update.
        return START_NOT_STICKY;
    }

    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        // Null when the file can't be parsed as a package; that case counts as a mismatch, like a
        // different package name or missing signatures.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order; a lookup failure for this
            // package name returns false.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onStartCommand.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }


    private void startDownload() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.apkurl));
        request.setMimeType("application/vnd.android.package-archive");
        // Wi-Fi, or mobile data once the user has agreed to it.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(true);
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "fentebex" + updateInfo.version + ".apk");
        request.setTitle("百川");
        // enqueue returns at once; the id is kept so the completion receiver can recognise its own
        // download.
        downloadId = downloadManager.enqueue(request);

    }
}
