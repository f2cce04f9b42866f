package com.elvovia.ad.internal.movie;

// Tells the player's listener that playback has paused.
public class s implements Runnable {
    public final t a;

    public s(t player) {
        this.a = player;
    }

    @Override
    public void run() {
        a.a.c();
    }
}
