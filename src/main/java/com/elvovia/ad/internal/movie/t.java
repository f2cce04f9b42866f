package com.elvovia.ad.internal.movie;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

// Movie player backed by android.media.MediaPlayer, driven by a playback state machine.
public class t implements u, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, v.d {
    public static final String m = t.class.getName();

    // The playback states the media player can take.
    public enum a_2 {
        INITIALIZED,
        WAITING_SURFACE_FOR_FIRST_FRAME,
        RENDERING_FIRST_FRAME,
        PAUSED_WITHOUT_SURFACE,
        WAITING_SURFACE_FOR_PLAYING,
        PREPARING_FOR_PLAYING,
        PLAYING,
        PAUSED_WITH_MEDIA_PLAYER,
        COMPLETE,
        ERROR,
    }

    // global lock，stateやmediaPlayerに対してのアクセスはすべてロック必要
    public final Object f = new Object();
    // 再生を管理するstate
    public t.a_2 g;
    // PLAYING, PAUSED_WITH_MEDIA_PLAYERのとき、mediaPlayerにはインスタンスが必要
    public MediaPlayer h;
    // PAUSED_WITH_MEDIA_PLAYERのとき、ユーザが意図した再生の位置（msec）
    public int i = 0;
    // 動画の長さ（msec）
    public int k;
    // 音声再生を許可しているか？
    public boolean j;

    // メインスレッドのハンドラ
    public final Handler e = new Handler(Looper.getMainLooper());

    // Playerの状態変動通知用のリスナー
    public final u.a_2 a;
    // ムービーキャッシュ
    public final com.elvovia.ad.internal.cache.i b;
    // videoを出力するView
    public final com.elvovia.ad.internal.view.i c;
    // videoの出力先となるサーフェイスを管理するクラス
    public final v d;

    // mediaPlayerのエラーに対して再試行した回数
    public int l_3;
    /**
     * Only the (-38, 0) error pair is retried. After this many retries it is reported like any
     * other error.
     */
    private static final int MAX_RETRY_COUNT = 3;

    public t(u.a_2 listener, com.elvovia.ad.internal.cache.i cache, com.elvovia.ad.internal.view.i view, v surfaceManager) {
        this.a = listener;
        this.b = cache;
        this.c = view;
        this.d = surfaceManager;
        // statusが変化した場合に、そのsurfaceを引数に関連する処理が受け取れるようにする。
        surfaceManager.a(this, e);
        this.k = 0;
        this.j = true;
        this.g = t.a_2.INITIALIZED;
        this.l_3 = 0;
    }

    // A surface is available: create a new MediaPlayer on it and prepare it asynchronously.
    @Override
    public void a(Surface surface) {
        // The state decides whether this surface gets a player. In PAUSED_WITH_MEDIA_PLAYER the
        // state only drops to PAUSED_WITHOUT_SURFACE and no player is built.
        synchronized (f) {
            this.h = null;
            switch (g) {
                case INITIALIZED:
                case PAUSED_WITHOUT_SURFACE:
                case COMPLETE:
                case ERROR:
                    // ignore any action
                    return;
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    g = t.a_2.RENDERING_FIRST_FRAME;
                    break;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                case PLAYING:
                    g = t.a_2.PREPARING_FOR_PLAYING;
                    break;
                case PAUSED_WITH_MEDIA_PLAYER:
                    g = t.a_2.PAUSED_WITHOUT_SURFACE;
                    return;
                default:
                    break;
            }
        }

        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setSurface(surface);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            // try to set the data source, and make sure user can read the cache file.
            com.elvovia.ad.internal.util.d checkResult = b.a(true);
            // When the cache file check fails, the player is released and the error goes to the
            // main handler.
            if (!checkResult.a) {
                player.release();
                com.elvovia.ad.internal.k movieError = new com.elvovia.ad.internal.k(com.elvovia.ad.internal.l.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_SET_READABLE_FAILED, null, null, checkResult.b);
                e.post(new p(this, movieError));
                return;
            }
            player.setDataSource(b.c());
            player.prepareAsync();
            synchronized (f) {
                this.h = player;
            }
        } catch (IOException exception) {
            com.elvovia.ad.internal.k movieError = new com.elvovia.ad.internal.k(com.elvovia.ad.internal.l.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_DATA_EXCEPTION, null, exception, null);
            if (player != null) {
                player.release();
            }
            e.post(new p(this, movieError));
        } catch (IllegalStateException exception) {
            com.elvovia.ad.internal.k movieError = new com.elvovia.ad.internal.k(com.elvovia.ad.internal.l.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_STATE_EXCEPTION, null, exception, null);
            if (player != null) {
                player.release();
            }
            e.post(new p(this, movieError));
        }
    }

    // pause
    @Override
    public void g() {
        // Only PLAYING keeps its MediaPlayer; it moves to PAUSED_WITH_MEDIA_PLAYER. Preparing
        // states become PAUSED_WITHOUT_SURFACE. First-frame states keep their state but still
        // notify the view.
        MediaPlayer player;
        t.a_2 state;
        synchronized (f) {
            player = this.h;
            switch (this.g) {
                case INITIALIZED:
                    return;
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    break;
                case PAUSED_WITHOUT_SURFACE:
                    return;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                    this.g = t.a_2.PAUSED_WITHOUT_SURFACE;
                    break;
                case PAUSED_WITH_MEDIA_PLAYER:
                    return;
                case PLAYING:
                    this.g = t.a_2.PAUSED_WITH_MEDIA_PLAYER;
                    break;
                case COMPLETE:
                    return;
                case ERROR:
                    return;
            }
            state = this.g;
        }
        // The position is saved in i before pausing, so that d() and a later seek can use it.
        if (state == t.a_2.PAUSED_WITH_MEDIA_PLAYER) {
            // if the surface is valid, pause the playback and keep the media player.
            this.i = player.getCurrentPosition();
            player.pause();
        }
        this.c.b();
        e.post(new s(this));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false; // return true if handled
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The duration is read before taking the lock. The player is stored even when the state
        // makes this callback return early.
        int duration = player.getDuration();

        boolean audioEnabledLocal;
        t.a_2 stateLocal;
        synchronized (f) {
            this.k = duration;
            this.h = player;
            audioEnabledLocal = this.j;
            switch (this.g) {
                case INITIALIZED:
                case COMPLETE:
                case ERROR:
                    return;
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                    break;
                case RENDERING_FIRST_FRAME:
                    this.g = t.a_2.PAUSED_WITH_MEDIA_PLAYER;
                    break;
                case PAUSED_WITHOUT_SURFACE:
                    return;
                case WAITING_SURFACE_FOR_PLAYING:
                case PAUSED_WITH_MEDIA_PLAYER:
                case PLAYING:
                    return;
                case PREPARING_FOR_PLAYING:
                    this.g = t.a_2.PLAYING;
                    break;
            }
            stateLocal = this.g;
        }
        // seek to the user's intended position.
        player.seekTo(this.i);
        float volume = (audioEnabledLocal ? 1.f : 0.f);
        player.setVolume(volume, volume);
        if (stateLocal == t.a_2.PLAYING) {
            player.start();
            c.c();
        } else if (stateLocal == t.a_2.PAUSED_WITH_MEDIA_PLAYER) {
            e.post(new q(this));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Setting i to k makes d() report the full length after completion. For a 15000 ms movie,
        // d() returns 15000.
        synchronized (f) {
            i = k;
            g = t.a_2.COMPLETE;
        }

        c.e.post(new com.elvovia.ad.internal.view.k(c));

        // 再生完了したらすぐ release surface
        v surfaceManager = d;
        Surface surface;
        v.d surfaceListener = null;
        Handler surfaceHandler = null;
        // The surface is taken and the field cleared under the manager's lock, so only one caller
        // releases it. With a registered listener and handler the release is posted through w;
        // otherwise it happens here.
        synchronized (surfaceManager.d) {
            surface = surfaceManager.f;
            if (surface != null) {
                surfaceManager.f = null;
                surfaceListener = surfaceManager.g;
                surfaceHandler = surfaceManager.h;
            }
        }
        if (surface != null) {
            if (surfaceListener != null && surfaceHandler != null) {
                surfaceHandler.post(new w(surfaceManager, surfaceListener, surface));
            } else {
                surface.release();
            }
        }

        e.post(new r(this));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // l_3 is only zeroed in the constructor, so retries count over the player's whole life.
        // Returning true tells MediaPlayer the error was handled, so onCompletion does not follow.
        if (what == -38 && extra == 0) {
            // restart from the first frame, a limited number of times.
            if (l_3 < MAX_RETRY_COUNT) {
                l_3 += 1;
                e();
                return true;
            }
        }
        com.elvovia.ad.internal.k movieError = new com.elvovia.ad.internal.k(com.elvovia.ad.internal.l.FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION, String.format("what: %d, extra: %d, retry: %d", what, extra, l_3), null, null);
        e.post(new p(this, movieError));
        return true;
    }

    // play
    @Override
    public void a() {
        // From PAUSED_WITHOUT_SURFACE a surface is requested and playback starts in onPrepared.
        // From PAUSED_WITH_MEDIA_PLAYER the held player restarts at once. Every other state
        // ignores play.
        MediaPlayer player;
        t.a_2 stateLocal;
        synchronized (f) {
            player = this.h;
            switch (this.g) {
                case INITIALIZED:
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    return;
                case PAUSED_WITHOUT_SURFACE:
                    this.g = t.a_2.WAITING_SURFACE_FOR_PLAYING;
                    break;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                    // nothing has to change here.
                    return;
                case PAUSED_WITH_MEDIA_PLAYER:
                    this.g = t.a_2.PLAYING;
                    break;
                case PLAYING:
                    // nothing has to change here.
                    return;
                case COMPLETE:
                case ERROR:
                    // nothing has to change here.
                    return;
            }
            stateLocal = this.g;
        }

        if (stateLocal == t.a_2.WAITING_SURFACE_FOR_PLAYING) {
            d.b();
        } else if (stateLocal == t.a_2.PLAYING) {
            player.start();
            c.c();
        }
    }

    @Override
    public void b() {
        h();
    }

    // request the surface for rendering the first frame
    @Override
    public void c() {
        // Only INITIALIZED starts the first-frame request. Calls in any other state do nothing.
        synchronized (f) {
            if (g != t.a_2.INITIALIZED) {
                return;
            }
            g = t.a_2.WAITING_SURFACE_FOR_FIRST_FRAME;
        }
        d.b();
    }

    @Override
    public void a(boolean audioEnabled) {
        MediaPlayer savedMediaPlayer;
        synchronized (f) {
            savedMediaPlayer = this.h;
            this.j = audioEnabled;
            if (this.g != t.a_2.PAUSED_WITH_MEDIA_PLAYER && this.g != t.a_2.PLAYING) {
                return;
            }
        }
        float volume = (audioEnabled ? 1.f : 0.f);
        savedMediaPlayer.setVolume(volume, volume);
    }

    // current playback position
    @Override
    public int d() {
        MediaPlayer mp;
        synchronized (f) {
            if (g != t.a_2.PLAYING) {
                return i;
            }
            mp = h;
        }
        return mp.getCurrentPosition();
    }

    // reset
    @Override
    public void e() {
        // エラー状態なら何もしない
        synchronized (f) {
            // ERROR is final here, so reset does nothing. g is set to INITIALIZED before h(), so
            // h() leaves i at 0 and c() can start the first frame again.
            if (g == t.a_2.ERROR) {
                return;
            }
            i = 0;
            g = t.a_2.INITIALIZED;
        }
        h();
        c();
    }

    @Override
    public void f() {
        h();
    }

    // release the media player
    public final void h() {
        // The player is released outside the lock. Its position is kept only when it was PLAYING.
        // Any other state leaves i as it was, so a paused position survives a release.
        MediaPlayer mp;
        t.a_2 previousState;
        synchronized (f) {
            mp = this.h;
            previousState = this.g;
            // resetやdestroyではユーザの意図した位置をリセットしない,play()からの再開もできるようにする
            this.h = null;
            switch (this.g) {
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    this.g = t.a_2.WAITING_SURFACE_FOR_FIRST_FRAME;
                    break;
                case PAUSED_WITHOUT_SURFACE:
                case PAUSED_WITH_MEDIA_PLAYER:
                    this.g = t.a_2.PAUSED_WITHOUT_SURFACE;
                    break;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                case PLAYING:
                    this.g = t.a_2.WAITING_SURFACE_FOR_PLAYING;
                    break;
                default:
                    break;
            }
        }
        if (mp == null) {
            return;
        }

        int position = 0;
        if (previousState == t.a_2.PLAYING) {
            position = mp.getCurrentPosition();
        }

        // The surface is detached before reset and release, so the surface can be handed to a new
        // player.
        mp.setSurface(null);
        mp.reset();
        mp.release();

        if (previousState == t.a_2.PLAYING) {
            // 再生中だった場合のみ位置を保存する
            synchronized (f) {
                this.i = position;
            }
        }
    }

}
