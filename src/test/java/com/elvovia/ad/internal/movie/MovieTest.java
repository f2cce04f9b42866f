package com.elvovia.ad.internal.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import com.elvovia.ad.internal.k;
import com.elvovia.ad.internal.l;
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
    final List<String> heard = new ArrayList<>();

    t player(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new MediaInfo(15000, 0));
        com.elvovia.ad.internal.view.i view = new com.elvovia.ad.internal.view.i(RuntimeEnvironment.getApplication());
        t m = new t(new u.Listener() {
            public void onFirstFrame() { heard.add("first"); }
            public void onComplete() { heard.add("complete"); }
            public void onPause() { heard.add("pause"); }
            public void onError(k e) { heard.add(e.code + " " + (e.message != null ? e.message : e.detail)); }
        }, new com.elvovia.ad.internal.cache.i(path), view, new v(view));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 9);
        m.renderFirstFrame();
        idle(0);
        return m;
    }

    t player() throws Exception {
        return player(tmp.newFile("m.mp4").getPath());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsMovieToTheEnd() throws Exception {
        t m = player();
        assertEquals(List.of("first"), heard);
        Surface surface = m.surfaceManager.surface;
        android.media.MediaPlayer mp = m.mediaPlayer;
        m.play();
        idle(5000);
        assertEquals(t.State.PLAYING, m.state);
        assertEquals(5000, m.getCurrentPosition());
        idle(10000);
        assertEquals(List.of("first", "complete"), heard);
        assertEquals(t.State.COMPLETE, m.state);
        assertEquals(15000, m.getCurrentPosition());
        assertNull(m.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(surface.isValid());
        assertNull(m.surfaceManager.surface);
    }

    @Test
    public void pauseKeepsPositionMuteAndResetStartsOver() throws Exception {
        t m = player();
        m.play();
        idle(4000);
        m.pause();
        idle(3000);
        assertEquals(List.of("first", "pause"), heard);
        assertEquals(t.State.PAUSED_WITH_MEDIA_PLAYER, m.state);
        assertEquals(4000, m.getCurrentPosition());
        assertFalse(shadowOf(m.mediaPlayer).isReallyPlaying());
        m.setAudioEnabled(false);
        assertEquals(0f, shadowOf(m.mediaPlayer).getLeftVolume(), 0f);
        m.play();
        idle(1000);
        assertEquals(5000, m.getCurrentPosition());
        m.reset();
        idle(0);
        assertEquals(List.of("first", "pause", "first"), heard);
        assertEquals(t.State.PAUSED_WITH_MEDIA_PLAYER, m.state);
        assertEquals(0, m.getCurrentPosition());
        assertEquals(0f, shadowOf(m.mediaPlayer).getRightVolume(), 0f);
    }

    @Test
    public void errorsAreRetriedThenReported() throws Exception {
        t m = player();
        for (int n = 0; n < 4; n++) {
            shadowOf(m.mediaPlayer).invokeErrorListener(-38, 0);
            idle(0);
        }
        assertEquals(List.of("first", "first", "first", "first",
                l.FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION + " what: -38, extra: 0, retry: 3"), heard);
        assertEquals(t.State.ERROR, m.state);
        m.reset();
        idle(0);
        assertEquals(t.State.ERROR, m.state);
        assertEquals(5, heard.size());

        heard.clear();
        String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
        t c = player(missing);
        assertEquals(List.of(l.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_SET_READABLE_FAILED + " cannot set readable: " + missing), heard);
        assertEquals(t.State.ERROR, c.state);
    }
}
