package com.elvovia.ad.internal.view;

// Posted to the movie view when playback is complete.
public class PlaybackStoppedTask implements Runnable {
    public final MovieView view;

    public PlaybackStoppedTask(MovieView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.onPlaybackStopped();
    }
}
