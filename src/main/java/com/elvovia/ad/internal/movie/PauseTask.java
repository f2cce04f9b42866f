package com.elvovia.ad.internal.movie;

// Tells the player's listener that playback has paused.
public class PauseTask implements Runnable {
    public final FullCacheMoviePlayer player;

    public PauseTask(FullCacheMoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onPause();
    }
}
