package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

// The view the movie is shown in. Its SurfaceTexture gives the surface the video is drawn on.
public class MovieView extends TextureView {
    // main thread handler
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MovieView(Context context) {
        super(context);
    }

    // playback paused or ended: the screen may turn off again
    public void onPlaybackStopped() {
        setKeepScreenOn(false);
    }

    // playback playing: keep the screen on
    public void onPlaybackStarted() {
        setKeepScreenOn(true);
    }
}
