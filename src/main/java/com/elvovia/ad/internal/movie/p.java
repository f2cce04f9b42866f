package com.elvovia.ad.internal.movie;

// Puts the player in ERROR and reports the error to its listener.
public class p implements Runnable {
    public final t player;
    public final com.elvovia.ad.internal.k error;

    public p(t player, com.elvovia.ad.internal.k error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        synchronized (player.lock) {
            player.state = t.State.ERROR;
        }
        player.listener.onError(error);
    }
}
