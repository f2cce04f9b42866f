package com.elvovia.ad.internal.movie;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

// Movie player backed by android.media.MediaPlayer, driven by a playback state machine.
public class FullCacheMoviePlayer implements MoviePlayer, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, SurfaceManager.Listener {
    public static final String TAG = FullCacheMoviePlayer.class.getName();

    // The playback states the media player can take.
    public enum State {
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
    public final Object lock = new Object();
    // 再生を管理するstate
    public State state;
    // PLAYING, PAUSED_WITH_MEDIA_PLAYERのとき、mediaPlayerにはインスタンスが必要
    public MediaPlayer mediaPlayer;
    // PAUSED_WITH_MEDIA_PLAYERのとき、ユーザが意図した再生の位置（msec）
    public int position = 0;
    // 動画の長さ（msec）
    public int duration;
    // 音声再生を許可しているか？
    public boolean audioEnabled;

    // メインスレッドのハンドラ
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Playerの状態変動通知用のリスナー
    public final MoviePlayer.Listener listener;
    // ムービーキャッシュ
    public final com.elvovia.ad.internal.cache.MovieCache cache;
    // videoを出力するView
    public final com.elvovia.ad.internal.view.MovieView view;
    // videoの出力先となるサーフェイスを管理するクラス
    public final SurfaceManager surfaceManager;

    // mediaPlayerのエラーに対して再試行した回数
    public int retryCount;
    /**
     * Only the (-38, 0) error pair is retried. After this many retries it is reported like any
     * other error.
     */
    private static final int MAX_RETRY_COUNT = 3;

    public FullCacheMoviePlayer(MoviePlayer.Listener listener, com.elvovia.ad.internal.cache.MovieCache cache, com.elvovia.ad.internal.view.MovieView view, SurfaceManager surfaceManager) {
        this.listener = listener;
        this.cache = cache;
        this.view = view;
        this.surfaceManager = surfaceManager;
        // statusが変化した場合に、そのsurfaceを引数に関連する処理が受け取れるようにする。
        surfaceManager.setListener(this, handler);
        this.duration = 0;
        this.audioEnabled = true;
        this.state = State.INITIALIZED;
        this.retryCount = 0;
    }

    // A surface is available: create a new MediaPlayer on it and prepare it asynchronously.
    @Override
    public void onSurfaceAvailable(Surface surface) {
        // The state decides whether this surface gets a player. In PAUSED_WITH_MEDIA_PLAYER the
        // state only drops to PAUSED_WITHOUT_SURFACE and no player is built.
        synchronized (lock) {
            this.mediaPlayer = null;
            switch (state) {
                case INITIALIZED:
                case PAUSED_WITHOUT_SURFACE:
                case COMPLETE:
                case ERROR:
                    // ignore any action
                    return;
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    state = State.RENDERING_FIRST_FRAME;
                    break;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                case PLAYING:
                    state = State.PREPARING_FOR_PLAYING;
                    break;
                case PAUSED_WITH_MEDIA_PLAYER:
                    state = State.PAUSED_WITHOUT_SURFACE;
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
            com.elvovia.ad.internal.util.Result checkResult = cache.setReadable(true);
            // When the cache file check fails, the player is released and the error goes to the
            // main handler.
            if (!checkResult.success) {
                player.release();
                com.elvovia.ad.internal.AdError movieError = new com.elvovia.ad.internal.AdError(com.elvovia.ad.internal.AdErrorCode.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_SET_READABLE_FAILED, null, null, checkResult.message);
                handler.post(new ErrorTask(this, movieError));
                return;
            }
            player.setDataSource(cache.getPath());
            player.prepareAsync();
            synchronized (lock) {
                this.mediaPlayer = player;
            }
        } catch (IOException exception) {
            com.elvovia.ad.internal.AdError movieError = new com.elvovia.ad.internal.AdError(com.elvovia.ad.internal.AdErrorCode.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_DATA_EXCEPTION, null, exception, null);
            if (player != null) {
                player.release();
            }
            handler.post(new ErrorTask(this, movieError));
        } catch (IllegalStateException exception) {
            com.elvovia.ad.internal.AdError movieError = new com.elvovia.ad.internal.AdError(com.elvovia.ad.internal.AdErrorCode.FULL_CACHE_MOVIE_PLAYER_SURFACE_CREATE_STATE_EXCEPTION, null, exception, null);
            if (player != null) {
                player.release();
            }
            handler.post(new ErrorTask(this, movieError));
        }
    }

    // pause
    @Override
    public void pause() {
        // Only PLAYING keeps its MediaPlayer; it moves to PAUSED_WITH_MEDIA_PLAYER. Preparing
        // states become PAUSED_WITHOUT_SURFACE. First-frame states keep their state but still
        // notify the view.
        MediaPlayer player;
        State state;
        synchronized (lock) {
            player = this.mediaPlayer;
            switch (this.state) {
                case INITIALIZED:
                    return;
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    break;
                case PAUSED_WITHOUT_SURFACE:
                    return;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                    this.state = State.PAUSED_WITHOUT_SURFACE;
                    break;
                case PAUSED_WITH_MEDIA_PLAYER:
                    return;
                case PLAYING:
                    this.state = State.PAUSED_WITH_MEDIA_PLAYER;
                    break;
                case COMPLETE:
                    return;
                case ERROR:
                    return;
            }
            state = this.state;
        }
        // The position is saved before pausing, so that getCurrentPosition() and a later seek can use it.
        if (state == State.PAUSED_WITH_MEDIA_PLAYER) {
            // if the surface is valid, pause the playback and keep the media player.
            this.position = player.getCurrentPosition();
            player.pause();
        }
        this.view.onPlaybackStopped();
        handler.post(new PauseTask(this));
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
        State stateLocal;
        synchronized (lock) {
            this.duration = duration;
            this.mediaPlayer = player;
            audioEnabledLocal = this.audioEnabled;
            switch (this.state) {
                case INITIALIZED:
                case COMPLETE:
                case ERROR:
                    return;
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                    break;
                case RENDERING_FIRST_FRAME:
                    this.state = State.PAUSED_WITH_MEDIA_PLAYER;
                    break;
                case PAUSED_WITHOUT_SURFACE:
                    return;
                case WAITING_SURFACE_FOR_PLAYING:
                case PAUSED_WITH_MEDIA_PLAYER:
                case PLAYING:
                    return;
                case PREPARING_FOR_PLAYING:
                    this.state = State.PLAYING;
                    break;
            }
            stateLocal = this.state;
        }
        // seek to the user's intended position.
        player.seekTo(this.position);
        float volume = (audioEnabledLocal ? 1.f : 0.f);
        player.setVolume(volume, volume);
        if (stateLocal == State.PLAYING) {
            player.start();
            view.onPlaybackStarted();
        } else if (stateLocal == State.PAUSED_WITH_MEDIA_PLAYER) {
            handler.post(new FirstFrameTask(this));
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Setting position to duration makes getCurrentPosition() report the full length after
        // completion. For a 15000 ms movie, it returns 15000.
        synchronized (lock) {
            position = duration;
            state = State.COMPLETE;
        }

        view.handler.post(new com.elvovia.ad.internal.view.PlaybackStoppedTask(view));

        // 再生完了したらすぐ release surface
        Surface surface;
        SurfaceManager.Listener surfaceListener = null;
        Handler surfaceHandler = null;
        // The surface is taken and the field cleared under the manager's lock, so only one caller
        // releases it. With a registered listener and handler the release is posted through
        // SurfaceReleaseTask; otherwise it happens here.
        synchronized (surfaceManager.lock) {
            surface = surfaceManager.surface;
            if (surface != null) {
                surfaceManager.surface = null;
                surfaceListener = surfaceManager.listener;
                surfaceHandler = surfaceManager.handler;
            }
        }
        if (surface != null) {
            if (surfaceListener != null && surfaceHandler != null) {
                surfaceHandler.post(new SurfaceReleaseTask(surfaceManager, surfaceListener, surface));
            } else {
                surface.release();
            }
        }

        handler.post(new CompletionTask(this));
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // retryCount is only zeroed in the constructor, so retries count over the player's whole life.
        // Returning true tells MediaPlayer the error was handled, so onCompletion does not follow.
        if (what == -38 && extra == 0) {
            // restart from the first frame, a limited number of times.
            if (retryCount < MAX_RETRY_COUNT) {
                retryCount += 1;
                reset();
                return true;
            }
        }
        com.elvovia.ad.internal.AdError movieError = new com.elvovia.ad.internal.AdError(com.elvovia.ad.internal.AdErrorCode.FULL_CACHE_MOVIE_PLAYER_MEDIA_PLAYER_EXCEPTION, String.format("what: %d, extra: %d, retry: %d", what, extra, retryCount), null, null);
        handler.post(new ErrorTask(this, movieError));
        return true;
    }

    // play
    @Override
    public void play() {
        // From PAUSED_WITHOUT_SURFACE a surface is requested and playback starts in onPrepared.
        // From PAUSED_WITH_MEDIA_PLAYER the held player restarts at once. Every other state
        // ignores play.
        MediaPlayer player;
        State stateLocal;
        synchronized (lock) {
            player = this.mediaPlayer;
            switch (this.state) {
                case INITIALIZED:
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    return;
                case PAUSED_WITHOUT_SURFACE:
                    this.state = State.WAITING_SURFACE_FOR_PLAYING;
                    break;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                    // nothing has to change here.
                    return;
                case PAUSED_WITH_MEDIA_PLAYER:
                    this.state = State.PLAYING;
                    break;
                case PLAYING:
                    // nothing has to change here.
                    return;
                case COMPLETE:
                case ERROR:
                    // nothing has to change here.
                    return;
            }
            stateLocal = this.state;
        }

        if (stateLocal == State.WAITING_SURFACE_FOR_PLAYING) {
            surfaceManager.requestSurface();
        } else if (stateLocal == State.PLAYING) {
            player.start();
            view.onPlaybackStarted();
        }
    }

    @Override
    public void release() {
        releaseMediaPlayer();
    }

    // request the surface for rendering the first frame
    @Override
    public void renderFirstFrame() {
        // Only INITIALIZED starts the first-frame request. Calls in any other state do nothing.
        synchronized (lock) {
            if (state != State.INITIALIZED) {
                return;
            }
            state = State.WAITING_SURFACE_FOR_FIRST_FRAME;
        }
        surfaceManager.requestSurface();
    }

    @Override
    public void setAudioEnabled(boolean audioEnabled) {
        MediaPlayer savedMediaPlayer;
        synchronized (lock) {
            savedMediaPlayer = this.mediaPlayer;
            this.audioEnabled = audioEnabled;
            if (this.state != State.PAUSED_WITH_MEDIA_PLAYER && this.state != State.PLAYING) {
                return;
            }
        }
        float volume = (audioEnabled ? 1.f : 0.f);
        savedMediaPlayer.setVolume(volume, volume);
    }

    // current playback position
    @Override
    public int getCurrentPosition() {
        MediaPlayer mp;
        synchronized (lock) {
            if (state != State.PLAYING) {
                return position;
            }
            mp = mediaPlayer;
        }
        return mp.getCurrentPosition();
    }

    // reset
    @Override
    public void reset() {
        // エラー状態なら何もしない
        synchronized (lock) {
            // ERROR is final here, so reset does nothing. The state is set to INITIALIZED before
            // releaseMediaPlayer(), so the position stays 0 and renderFirstFrame() can start again.
            if (state == State.ERROR) {
                return;
            }
            position = 0;
            state = State.INITIALIZED;
        }
        releaseMediaPlayer();
        renderFirstFrame();
    }

    @Override
    public void destroy() {
        releaseMediaPlayer();
    }

    // release the media player
    public final void releaseMediaPlayer() {
        // The player is released outside the lock. Its position is kept only when it was PLAYING.
        // Any other state leaves the position as it was, so a paused position survives a release.
        MediaPlayer mp;
        State previousState;
        synchronized (lock) {
            mp = this.mediaPlayer;
            previousState = this.state;
            // resetやdestroyではユーザの意図した位置をリセットしない,play()からの再開もできるようにする
            this.mediaPlayer = null;
            switch (this.state) {
                case WAITING_SURFACE_FOR_FIRST_FRAME:
                case RENDERING_FIRST_FRAME:
                    this.state = State.WAITING_SURFACE_FOR_FIRST_FRAME;
                    break;
                case PAUSED_WITHOUT_SURFACE:
                case PAUSED_WITH_MEDIA_PLAYER:
                    this.state = State.PAUSED_WITHOUT_SURFACE;
                    break;
                case WAITING_SURFACE_FOR_PLAYING:
                case PREPARING_FOR_PLAYING:
                case PLAYING:
                    this.state = State.WAITING_SURFACE_FOR_PLAYING;
                    break;
                default:
                    break;
            }
        }
        if (mp == null) {
            return;
        }

        int position = 0;
        if (previousState == State.PLAYING) {
            position = mp.getCurrentPosition();
        }

        // The surface is detached before reset and release, so the surface can be handed to a new
        // player.
        mp.setSurface(null);
        mp.reset();
        mp.release();

        if (previousState == State.PLAYING) {
            // 再生中だった場合のみ位置を保存する
            synchronized (lock) {
                this.position = position;
            }
        }
    }

}
