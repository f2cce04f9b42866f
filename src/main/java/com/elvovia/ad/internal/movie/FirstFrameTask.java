package com.elvovia.ad.internal.movie;

// Tells the player's listener that the first frame is ready.
public class FirstFrameTask implements Runnable {
    public final FullCacheMoviePlayer player;

    public FirstFrameTask(FullCacheMoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onFirstFrame();
    }
}
