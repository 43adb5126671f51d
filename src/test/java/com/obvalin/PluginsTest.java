/*
 * Checks three helpers. AudioPlayer runs against Robolectric's ShadowMediaPlayer, which knows a
 * 3000 ms clip at the source the player should open, while a listener records its callbacks.
 * FileWriterTask is run as an async task whose Boolean result is awaited.
 * PolylineOperations.decode is compared against fixed coordinates.
 */
package com.obvalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.appdata.Constants;
import com.obvalin.listener.OnAudioListener;
import com.obvalin.model.FileData;
import com.obvalin.plugin.AudioPlayer;
import com.obvalin.plugin.FileWriterTask;
import com.obvalin.plugin.PolylineOperations;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * AudioPlayer plays a clip it has downloaded and streams it when the download fails;
 * FileWriterTask appends under the app's data dir; PolylineOperations decodes a path.
 */
public class PluginsTest extends TasksTestBase {

    // "playing" is added on the player's worker thread
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Records each callback as a string in arrival order; play() then checks that order.
     */
    private final OnAudioListener listener = new OnAudioListener() {
        @Override
        public void onStartListener() {
            events.add("start");
        }

        @Override
        public void onStatusListener(boolean status) {
            events.add("status " + status);
        }

        @Override
        public void onMediaPlayerStarted() {
            events.add("playing");
        }
    };

    /** Plays the clip at the URL in task 1003's details screen (the one screen wired for audio). */
    private AudioPlayer play(String url, File download, String playable) {
        // Registers a 3000 ms clip with no preparation delay under the source the player is
        // expected to open: the local file after a download, or the URL when streaming. Only that
        // source is known to the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playable), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AudioPlayer player = new AudioPlayer(openTask("Oak Avenue"));
        player.startPlayAudio(0, url, download.getPath(), mp -> {
        }, listener);
        // Waits because onMediaPlayerStarted is called from the player's worker thread.
        waitFor(() -> events.contains("playing"), "the clip playing");
        assertTrue(player.isAudioPlaying());
        // the worker thread may start the clip before or after the status is told
        assertEquals("start", events.get(0));
        // Sorting the tail of the list makes the check independent of which of the two events came
        // first.
        assertEquals(Arrays.asList("playing", "status true"), events.subList(1, events.size()).stream().sorted().collect(Collectors.toList()));
        return player;
    }

    @Test
    public void aClipIsDownloadedThenPlayedFromTheDevice() throws Exception {
        byte[] clip = "ID3 a short clip".getBytes(StandardCharsets.US_ASCII);
        // The clip is placed under the temp folder's server/uploads, which the uploads/clip.mp3
        // URL fetches.
        Files.write(new File(tmp.newFolder("server", "uploads"), "clip.mp3").toPath(), clip);
        File download = new File(context.getCacheDir(), "audio/clip.mp3");
        // The playable source is the absolute download path, so playback succeeds only if the
        // player opens the downloaded file.
        AudioPlayer player = play(server.baseUrl() + "uploads/clip.mp3", download, download.getAbsolutePath());
        assertArrayEquals(clip, Files.readAllBytes(download.toPath()));
        // The 3000 comes from the media info registered in play().
        assertEquals(3000, player.getDuration());
    }

    @Test
    public void aClipThatCannotBeDownloadedIsStreamed() {
        String url = server.baseUrl() + "uploads/gone.mp3";
        File download = new File(context.getCacheDir(), "audio/gone.mp3");
        // Only the URL is registered as playable, so playback must stream it.
        play(url, download, url);
        assertFalse(download.exists());
    }

    @Test
    public void fileWriterAppendsToItsFileUnderTheAppDataDir() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        for (String line : new String[]{"first", "second"}) {
            FileData data = new FileData();
            data.type = Constants.FileType.LOG;
            data.name = "trip";
            data.content = line;
            // execute returns the task, and get() blocks until the background work returns its
            // Boolean result.
            assertTrue(new FileWriterTask().execute(data).get());
        }
        File file = new File(context.getFilesDir(), "Obvalin/Logs/trip.txt");
        // Each write adds a newline before its content, and the second write appends rather than
        // replaces. So the two writes give "\nfirst\nsecond".
        assertEquals("\nfirst\nsecond", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void polylineDecodesTheDocumentedPath() {
        // the documented example path, whose points are scaled by 1e5
        List<LatLng> path = PolylineOperations.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // The 1e-9 tolerance is far below the 1e-5 step the encoded points are scaled by.
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        assertEquals(3, path.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], path.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], path.get(i).longitude, 1e-9);
        }
    }
}
