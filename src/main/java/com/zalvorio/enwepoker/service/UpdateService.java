/*
 * Receives a VersionInfo through its start intent, downloads the APK with FileDownloader on its
 * own thread, opens the package installer when the download succeeds, and stops itself by start id
 * however the download ends.
 */
package com.zalvorio.enwepoker.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.zalvorio.enwepoker.config.StoragePaths;
import com.zalvorio.enwepoker.model.VersionInfo;
import com.zalvorio.enwepoker.utils.FileDownloader;
import com.zalvorio.enwepoker.utils.LogUtils;

import java.io.File;

/**
 * Downloads the new APK named by the "updateInfo" extra (VersionInfo) into
 * StoragePaths.downloadDir on a worker thread, then opens the installer for it and stops.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final VersionInfo info = intent == null ? null : (VersionInfo) intent.getSerializableExtra("updateInfo");
        // A missing intent or extra leaves nothing to download, so this start is closed at once.
        if (info == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The download blocks on the network, so it runs off the main thread while onStartCommand
        // returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name carries the new version, so a second start for the same version reopens
                // and truncates the same file.
                File apk = new File(StoragePaths.downloadDir, "enwepoker_" + info.getNewVersion() + ".apk");
                try {
                    if (FileDownloader.download(info.getUrl(), apk.getPath())) {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // Needed because the installer is started from a Service context, not an
                        // Activity.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                    }
                } catch (Exception e) {
                    LogUtils.log("update", "download failed: " + e);
                }
                // Reached after success, a false return or an exception; stopSelf with this
                // startId stops only if no later start has arrived.
                stopSelf(startId);
            }
        }).start();
        // Not sticky: if the process is killed mid-download, the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
