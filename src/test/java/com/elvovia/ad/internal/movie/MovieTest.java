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
        t m = new t(new u.a_2() {
            public void a() { heard.add("first"); }
            public void b() { heard.add("complete"); }
            public void c() { heard.add("pause"); }
            public void a(k e) { heard.add(e.a + " " + (e.b != null ? e.b : e.d)); }
        }, new com.elvovia.ad.internal.cache.i(path), view, new v(view));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 9);
        m.c();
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
        Surface surface = m.d.f;
        android.media.MediaPlayer mp = m.h;
        m.a();
        idle(5000);
        assertEquals(t.a_2.PLAYING, m.g);
        assertEquals(5000, m.d());
        idle(10000);
        assertEquals(List.of("first", "complete"), heard);
        assertEquals(t.a_2.COMPLETE, m.g);
        assertEquals(15000, m.d());
        assertNull(m.h);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertFalse(surface.isValid());
        assertNull(m.d.f);
    }

    @Test
    public void pauseKeepsPositionMuteAndResetStartsOver() throws Exception {
        t m = player();
        m.a();
        idle(4000);
        m.g();
        idle(3000);
        assertEquals(List.of("first", "pause"), heard);
        assertEquals(t.a_2.PAUSED_WITH_MEDIA_PLAYER, m.g);
        assertEquals(4000, m.d());
        assertFalse(shadowOf(m.h).isReallyPlaying());
        m.a(false);
        assertEquals(0f, shadowOf(m.h).getLeftVolume(), 0f);
        m.a();
        idle(1000);
        assertEquals(5000, m.d());
        m.e();
        idle(0);
        assertEquals(List.of("first", "pause", "first"), heard);
        assertEquals(t.a_2.PAUSED_WITH_MEDIA_PLAYER, m.g);
        assertEquals(0, m.d());
        assertEquals(0f, shadowOf(m.h).getRightVolume(), 0f);
    }

    @Test
    public void errorsAreRetriedThenReported() throws Exception {
        t m = player();
        for (int n = 0; n < 4; n++) {
            shadowOf(m.h).invokeErrorListener(-38, 0);
            idle(0);
        }
        assertEquals(List.of("first", "first", "first", "first",
                l.FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION + " what: -38, extra: 0, retry: 3"), heard);
        assertEquals(t.a_2.ERROR, m.g);
        m.e();
        idle(0);
        assertEquals(t.a_2.ERROR, m.g);
        assertEquals(5, heard.size());

        heard.clear();
        String missing = new File(tmp.getRoot(), "gone.mp4").getPath();
        t c = player(missing);
        assertEquals(List.of(l.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_SET_READABLE_FAILED + " cannot set readable: " + missing), heard);
        assertEquals(t.a_2.ERROR, c.g);
    }
}
