/*
 * Callbacks for a file download: start, the finished file, or failure.
 */
package com.obvalin.listener;

import java.io.File;

public interface OnDownloadListener {

    void onDownloadStartListener();

    void onDownloadComplete(File file);

    void onDownloadFailed();
}
