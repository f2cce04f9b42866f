package com.elvovia.ad.internal.view;

// Posted to the movie view when playback is complete.
public class k implements Runnable {
    public final i view;

    public k(i view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.onPlaybackStopped();
    }
}
