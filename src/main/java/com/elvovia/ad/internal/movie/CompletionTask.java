package com.elvovia.ad.internal.movie;

// Tells the player's listener that playback is complete.
public class CompletionTask implements Runnable {
    public final FullCacheMoviePlayer player;

    public CompletionTask(FullCacheMoviePlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onComplete();
    }
}
