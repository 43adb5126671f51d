/*
 * Plays a job's audio clip, preferring a downloaded copy and falling back to streaming.
 * startPlayAudio hands inputPath and outputPath to DownloadHelper. Its callbacks check whether the
 * app is in the foreground and, if so, call startplay with the downloaded file, or with inputPath
 * itself after a failed download. startplay, stopPlay, reset and the query and seek methods all
 * share the single mediaPlayer field, which stopPlay releases and nulls so the next startplay
 * creates a new one. Playback setup and release run on a background AsyncTask executor, so those
 * calls return before they take effect.
 */
package com.obvalin.plugin;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.listener.OnAudioListener;
import com.obvalin.listener.OnDownloadListener;
import com.obvalin.utility.Log;

import java.io.File;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;
    private String TAG = AudioPlayer.class.getName();
    private Activity activity;

    public AudioPlayer(Activity activity) {
        this.activity = activity;
    }

    public void startPlayAudio(final int playerCurrentPosition, final String inputPath, String outputPath, final MediaPlayer.OnCompletionListener onCompletionListener, final OnAudioListener onAudioListener) {
        new DownloadHelper(activity, inputPath, outputPath, new OnDownloadListener() {
            @Override
            public void onDownloadStartListener() {
                if (AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND) {
                    onAudioListener.onStartListener();
                }
            }

            @Override
            public void onDownloadComplete(File file) {
                // The foreground check is made when the download ends, since it may finish after
                // the app has left the foreground; then nothing plays and the listener is told
                // false.
                boolean useDownload = AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND;
                if (useDownload) {
                    startplay(playerCurrentPosition, file.getAbsolutePath(), onAudioListener, onCompletionListener);
                }

                if (onAudioListener != null) {
                    onAudioListener.onStatusListener(useDownload);
                }
            }

            @Override
            public void onDownloadFailed() {
                boolean useStream = AppManager.getInstance().getAppStatus() == Constants.AppStatus.IN_FOREGROUND;
                if (useStream) {
                    startplay(playerCurrentPosition, inputPath, onAudioListener, onCompletionListener);
                }

                if (onAudioListener != null) {
                    onAudioListener.onStatusListener(useStream);
                }
            }
        });
    }

    /**
     * The synchronized lock covers only queuing the Runnable; the body runs later on another
     * thread, outside the lock.
     */
    private synchronized void startplay(final int playerCurrentPosition, final String audioSavePathInDevice, final OnAudioListener onAudioListener, final MediaPlayer.OnCompletionListener onCompletionListener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // A request made while audio is already playing does nothing, so it never cuts
                    // off the current clip.
                    if (!mediaPlayer.isPlaying()) {
                        // reset returns a used player to the idle state, which setDataSource
                        // requires; a player stopped by reset() would otherwise reject the new
                        // source.
                        mediaPlayer.reset();

                        Log.e(TAG, audioSavePathInDevice);
                        mediaPlayer.setDataSource(audioSavePathInDevice);

                        // prepare blocks until the source, local or streamed, is ready, which is
                        // why this runs off the calling thread.
                        mediaPlayer.prepare();
                        // Resumes from the given offset in milliseconds; 0 plays from the start.
                        mediaPlayer.seekTo(playerCurrentPosition);
                        mediaPlayer.start();

                        // Only TaskDetailsActivity gets the completion listener and the started
                        // callback.
                        if (activity instanceof TaskDetailsActivity) {
                            mediaPlayer.setOnCompletionListener(onCompletionListener);
                            if (onAudioListener != null) {
                                onAudioListener.onMediaPlayerStarted();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if ((activity instanceof TaskDetailsActivity) && mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(onCompletionListener);
                    }
                }
            }
        });
    }

    public synchronized void stopPlay() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops a playing player, then releases and drops it; the next startplay makes
                    // a new one.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops playback but keeps the player, unlike stopPlay; the next startplay reuses it after
     * reset. Runs on the calling thread.
     */
    public synchronized void reset() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return true, if player is playing
     */
    public boolean isAudioPlaying() {
        try {
            // stopPlay may release the player on another thread meanwhile.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return duration of the current audio, or 0 if unknown
     */
    public int getDuration() {
        int duration = 0;
        try {
            // MediaPlayer reports -1 when no duration is available; that case, a null player and
            // any exception all give 0.
            if (mediaPlayer != null && mediaPlayer.getDuration() != -1) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception ignore) {
        }
        return duration;
    }

    /**
     * @return audio current position
     */
    public int getCurrentPosition() {
        try {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * @param progress as set current audio position
     */
    public void setCurrentPosition(int progress) {
        try {
            if (mediaPlayer != null) {
                // Position is in milliseconds, the same unit as getCurrentPosition and
                // startPlayAudio's playerCurrentPosition.
                mediaPlayer.seekTo(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
