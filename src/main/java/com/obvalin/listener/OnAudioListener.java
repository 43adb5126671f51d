/*
 * Callbacks for audio: start, a boolean status, and playback start.
 */
package com.obvalin.listener;

public interface OnAudioListener {

    void onStartListener();

    void onStatusListener(boolean status);

    void onMediaPlayerStarted();
}
