package com.elvovia.ad.internal.movie;

// Tells the player's listener that playback is complete.
public class r implements Runnable {
    public final t player;

    public r(t player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onComplete();
    }
}
