// Stand-in for the OpenInstall SDK (com.fm.openinstall): written from the callers in this project.
package com.fm.openinstall.task;

import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.GetUpdateApkListener;
import com.fm.openinstall.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the installed APK (sourceDir) to apkPath on a background thread, then hands the copy,
 * or null when copying failed, to the listener on the main thread.
 */
public class UpdateApkTask {

    private final String sourceDir;
    private final String apkPath;
    private final GetUpdateApkListener listener;

    public UpdateApkTask(String sourceDir, String apkPath, GetUpdateApkListener listener) {
        this.sourceDir = sourceDir;
        this.apkPath = apkPath;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File result = copy();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetFinish(result);
                    }
                });
            }
        }, "openinstall-update-apk").start();
    }

    private File copy() {
        if (sourceDir == null || apkPath == null) {
            return null;
        }
        File source = new File(sourceDir);
        File target = new File(apkPath);
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // Streams rather than java.nio.file, which needs API 26 (minSdkVersion is 21).
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return target;
        } catch (IOException e) {
            LogUtils.error("getUpdateApk: " + e.getMessage());
            return null;
        }
    }
}
