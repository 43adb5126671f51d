/*
 * Downloads a URL into a local file away from the UI thread. The constructor posts the start
 * callback, then hands download to AsyncTask's shared thread pool, so the work begins as soon as
 * the object is built. download uses 15-second connect and read timeouts and streams the body to
 * the file in 8 KB chunks. It then posts either the finished file or a failure to the listener
 * through activity.runOnUiThread.
 */
package com.obvalin.plugin;

import android.app.Activity;
import android.os.AsyncTask;

import com.obvalin.listener.OnDownloadListener;
import com.obvalin.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies inputPath (a URL) to the file outputPath on a background thread as soon as it is
 * created. The listener hears of the start, the finished file or the failure on the UI thread.
 */
public class DownloadHelper {
    private static final String TAG = DownloadHelper.class.getName();
    private final Activity activity;
    private final OnDownloadListener onDownloadListener;

    public DownloadHelper(Activity activity, final String inputPath, final String outputPath, OnDownloadListener onDownloadListener) {
        this.activity = activity;
        this.onDownloadListener = onDownloadListener;
        activity.runOnUiThread(onDownloadListener::onDownloadStartListener);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> download(inputPath, outputPath));
    }

    private void download(String inputPath, String outputPath) {
        final File file = new File(outputPath);
        try {
            URLConnection connection = new URL(inputPath).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only HTTP connections have their status checked. Any code other than 200, such as
            // 204 or 404, fails the download before the target file is opened.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // Both streams close before onDownloadComplete is posted, so the listener receives a
            // fully written file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            activity.runOnUiThread(() -> onDownloadListener.onDownloadComplete(file));
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + e);
            // Removes the partly written file, or any earlier file at that path, so no truncated
            // copy remains after a failure.
            file.delete();
            activity.runOnUiThread(onDownloadListener::onDownloadFailed);
        }
    }
}
