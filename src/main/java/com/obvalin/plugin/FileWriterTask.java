package com.obvalin.plugin;

import android.os.AsyncTask;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.FileData;

import java.io.File;
import java.io.FileWriter;

/**
 * Appends one FileData entry to a file in the app data directory; the result is true only if the
 * write finished.
 */
public class FileWriterTask extends AsyncTask<FileData, Boolean ,Boolean> {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected Boolean doInBackground(FileData... fd) {
        // Only the first FileData passed to execute is written.
        return writeFile(fd[0]);
    }

    private boolean writeFile(FileData fd) {
        Constants.FileType ft = fd.type;
        boolean isContentSaved = false;
        try {
            // Path is <data dir>/Obvalin/<type directory>/<name><type extension>.
            File file = new File(getDirectory(ft), fd.name + ft.extension);
            boolean isExist = file.exists();
            if (isExist || file.createNewFile()) {
                // Append mode keeps earlier entries; each entry is preceded by a newline, so the
                // file starts with a blank line.
                // The writer is closed even when a write fails.
                try (FileWriter fileWriter = new FileWriter(file, true)) {
                    fileWriter.append("\n").append(fd.content);
                    fileWriter.flush();
                }
                isContentSaved = true;
            }
        } catch (Exception ignore) {}
        return isContentSaved;
    }

    private File getDirectory(Constants.FileType ft) {
        try {
            String filePath = AppManager.getObvalinDataDir().toString() + File.separator + "Obvalin" + File.separator + ft.directory;
            File directory = new File(filePath);
            // mkdirs result is not checked; a failure surfaces later when the file is created.
            if (!directory.exists()) {
                directory.mkdirs();
            }
            return directory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
