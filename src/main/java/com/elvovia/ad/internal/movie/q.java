package com.elvovia.ad.internal.movie;

// Tells the player's listener that the first frame is ready.
public class q implements Runnable {
    public final t player;

    public q(t player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onFirstFrame();
    }
}
