package com.elvovia.ad.internal.movie;

// Tells the player's listener that playback has paused.
public class s implements Runnable {
    public final t player;

    public s(t player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.listener.onPause();
    }
}
