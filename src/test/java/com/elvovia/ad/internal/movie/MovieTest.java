/*
 * Runs FullCacheMoviePlayer under Robolectric against a ShadowMediaPlayer that reports a 15-second
 * movie, and moves the player forward by advancing the main looper's clock. The listener writes
 * each callback into heard, so each test checks the order of events together with the player's
 * state, position, volume and released resources. The tests cover playing to the end, pausing and
 * resuming, muting, reset, retried media errors and a movie file that does not exist.
 */
package com.elvovia.ad.internal.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One entry per listener callback, in order; errors are written as code, then message or
     * detail.
     */
    final List<String> heard = new ArrayList<>();

    FullCacheMoviePlayer player(String path) {
        // 15000 ms long and ready without delay, so each position below is just the looper time
        // spent playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(15000, 0));
        com.elvovia.ad.internal.view.MovieView view = new com.elvovia.ad.internal.view.MovieView(RuntimeEnvironment.getApplication());
        FullCacheMoviePlayer m = new FullCacheMoviePlayer(new MoviePlayer.Listener() {
            public void onFirstFrame() { heard.add("first"); }
            public void onComplete() { heard.add("complete"); }
            public void onPause() { heard.add("pause"); }
            public void onError(AdError e) { heard.add(e.code + " " + (e.message != null ? e.message : e.detail)); }
        }, new com.elvovia.ad.internal.cache.MovieCache(path), view, new SurfaceManager(view));
        // The test fires the surface callback itself, with a 16 by 9 size, so that the player gets
        // a surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 9);
        m.renderFirstFrame();
        // Runs the posted work so that onFirstFrame has fired before the player is returned.
        idle(0);
        return m;
    }

    FullCacheMoviePlayer player() throws Exception {
        return player(tmp.newFile("m.mp4").getPath());
    }

    /**
     * Moves the main looper's clock forward and runs every task due by then.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsMovieToTheEnd() throws Exception {
        FullCacheMoviePlayer m = player();
        assertEquals(List.of("first"), heard);
        // Kept before playing, because completion sets both fields to null.
        Surface surface = m.surfaceManager.surface;
        android.media.MediaPlayer mp = m.mediaPlayer;
        m.play();
        idle(5000);
        assertEquals(FullCacheMoviePlayer.State.PLAYING, m.state);
        // 5000 ms after play, with no preparation delay.
        assertEquals(5000, m.getCurrentPosition());
        // 5000 plus 10000 reaches the 15000 ms end.
        idle(10000);
        assertEquals(List.of("first", "complete"), heard);
        assertEquals(FullCacheMoviePlayer.State.COMPLETE, m.state);
        assertEquals(15000, m.getCurrentPosition());
        assertNull(m.mediaPlayer);
        // The shadow of the kept player shows it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(surface.isValid());
        assertNull(m.surfaceManager.surface);
    }

    @Test
    public void pauseKeepsPositionMuteAndResetStartsOver() throws Exception {
        FullCacheMoviePlayer m = player();
        m.play();
        idle(4000);
        m.pause();
        // The position must not move while paused.
        idle(3000);
        assertEquals(List.of("first", "pause"), heard);
        assertEquals(FullCacheMoviePlayer.State.PAUSED_WITH_MEDIA_PLAYER, m.state);
        assertEquals(4000, m.getCurrentPosition());
        assertFalse(shadowOf(m.mediaPlayer).isReallyPlaying());
        m.setAudioEnabled(false);
        // With audio off the volume is 0 at once, even while paused.
        assertEquals(0f, shadowOf(m.mediaPlayer).getLeftVolume(), 0f);
        m.play();
        idle(1000);
        // Resumes from 4000, and 1000 more gives 5000.
        assertEquals(5000, m.getCurrentPosition());
        m.reset();
        idle(0);
        // reset renders the first frame again, which adds a second "first".
        assertEquals(List.of("first", "pause", "first"), heard);
        assertEquals(FullCacheMoviePlayer.State.PAUSED_WITH_MEDIA_PLAYER, m.state);
        assertEquals(0, m.getCurrentPosition());
        // Mute outlasts reset.
        assertEquals(0f, shadowOf(m.mediaPlayer).getRightVolume(), 0f);
    }

    @Test
    public void errorsAreRetriedThenReported() throws Exception {
        FullCacheMoviePlayer m = player();
        // The same error four times: the first three each end in a fresh first frame, and the
        // fourth is reported as an error with retry count 3.
        for (int n = 0; n < 4; n++) {
            shadowOf(m.mediaPlayer).invokeErrorListener(-38, 0);
            idle(0);
        }
        assertEquals(List.of("first", "first", "first", "first",
                AdErrorCode.FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION + " what: -38, extra: 0, retry: 3"), heard);
        assertEquals(FullCacheMoviePlayer.State.ERROR, m.state);
        // Once in ERROR, reset does nothing, so heard still holds five entries.
        m.reset();
        idle(0);
        assertEquals(FullCacheMoviePlayer.State.ERROR, m.state);
        assertEquals(5, heard.size());

        heard.clear();
        String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
        // No file was created at this path, so setup fails before any first frame.
        FullCacheMoviePlayer c = player(missing);
        assertEquals(List.of(AdErrorCode.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_SET_READABLE_FAILED + " cannot set readable: " + missing), heard);
        assertEquals(FullCacheMoviePlayer.State.ERROR, c.state);
    }
}
