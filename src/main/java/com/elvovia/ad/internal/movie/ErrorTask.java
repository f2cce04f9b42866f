package com.elvovia.ad.internal.movie;

// Puts the player in ERROR and reports the error to its listener.
public class ErrorTask implements Runnable {
    public final FullCacheMoviePlayer player;
    public final com.elvovia.ad.internal.AdError error;

    public ErrorTask(FullCacheMoviePlayer player, com.elvovia.ad.internal.AdError error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        synchronized (player.lock) {
            player.state = FullCacheMoviePlayer.State.ERROR;
        }
        player.listener.onError(error);
    }
}
